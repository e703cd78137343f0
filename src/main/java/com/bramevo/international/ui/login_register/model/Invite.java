/*
 * Carries the inviting user's id as a Parcelable so it can travel in an Intent or Bundle.
 * writeToParcel writes the one string, and the Parcel constructor, reached through CREATOR, reads
 * it back. Any field added later must be written and read in the same order.
 */
package com.bramevo.international.ui.login_register.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * Who invited a newly registered user; passed on to the screens after sign-up.
 */
@NotProguard
public class Invite implements Parcelable {
    public String invite_uid;

    public Invite() {
    }

    protected Invite(Parcel in) {
        invite_uid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invite_uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Invite> CREATOR = new Creator<Invite>() {
        @Override
        public Invite createFromParcel(Parcel in) {
            return new Invite(in);
        }

        @Override
        public Invite[] newArray(int size) {
            return new Invite[size];
        }
    };
}
