// Stand-in for Firebase Analytics (event logging; no-op here).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/** Accepts events; nothing is recorded or sent. */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
    }

    public static class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";
    }
}
