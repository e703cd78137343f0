/*
 * Carries a user's uid, name, avatar and description between Android components as a Parcelable.
 * writeToParcel and CREATOR handle the same four strings in the same order.
 */
package com.bramevo.international.ui.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInformation implements Parcelable {
    private String       uid;
    private String       name;
    private String       avatar;
    private String       description;
    /** The swiped lists carry no badge; the profile page loads it. */
    private String       vBadge;


    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getVBadge() {
        return vBadge;
    }

    public String getDescription() {
        return description;
    }

    /**
     * createFromParcel reads uid, name, avatar and description in exactly the order writeToParcel
     * writes them. Changing one order without the other shifts every value into the wrong field.
     */
    public static final Creator<UserInformation> CREATOR = new Creator<UserInformation>() {
        @Override
        public UserInformation[] newArray(int size) {
            return new UserInformation[size];
        }

        @Override
        public UserInformation createFromParcel(Parcel source) {
            UserInformation userInformation = new UserInformation();
            userInformation.uid = source.readString();
            userInformation.name = source.readString();
            userInformation.avatar = source.readString();
            userInformation.description = source.readString();
            return userInformation;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Joins the fields with no separator, so uid "12" and name "Ann" give "12Ann" followed by
        // the rest. A null field appears as the text "null".
        return uid + name + avatar + description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(description);
    }
}
