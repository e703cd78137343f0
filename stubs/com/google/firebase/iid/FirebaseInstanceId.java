// Stand-in for Firebase's FirebaseInstanceId (FCM registration token).
package com.google.firebase.iid;

/** Without Firebase Cloud Messaging no token is ever issued. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The FCM token, or null while none has been issued (always, here). */
    public String getToken() {
        return null;
    }
}
