// Stand-in for Firebase Auth's FirebaseUser.
package com.google.firebase.auth;

import android.net.Uri;

/** A signed-in Firebase user: display name and photo (may be null). */
public abstract class FirebaseUser {

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();
}
