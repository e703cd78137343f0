// Stand-in for Firebase's FirebaseInstanceId (FCM registration token).
package com.google.firebase.iid;

import java.util.UUID;

/** Issues this install's FCM token on first use, as FCM does at registration, and keeps it. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
