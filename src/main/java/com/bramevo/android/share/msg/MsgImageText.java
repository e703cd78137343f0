/*
 * Carries one share between activities by writing its six fields into a Parcel and reading them
 * back, field by field, through CREATOR.
 */
package com.bramevo.android.share.msg;

import android.os.Parcel;
import android.os.Parcelable;

/** A share of text, link and image, passed to the share activities as an intent extra. */
public class MsgImageText implements Parcelable {
    public int pType;
    public String appName;
    public String title;
    public String summary;
    public String imageUrl;
    public String targetUrl;

    public MsgImageText() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: the int pType first, then the five
     * strings. Changing the order on one side only shifts every later field.
     */
    protected MsgImageText(Parcel in) {
        pType = in.readInt();
        appName = in.readString();
        title = in.readString();
        summary = in.readString();
        imageUrl = in.readString();
        targetUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pType);
        dest.writeString(appName);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(imageUrl);
        dest.writeString(targetUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds the object from a parcel through this public static field named CREATOR,
     * for example when getParcelableExtra runs.
     */
    public static final Creator<MsgImageText> CREATOR = new Creator<MsgImageText>() {
        @Override
        public MsgImageText createFromParcel(Parcel in) {
            return new MsgImageText(in);
        }

        @Override
        public MsgImageText[] newArray(int size) {
            return new MsgImageText[size];
        }
    };
}
