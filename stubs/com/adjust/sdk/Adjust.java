// Stand-in for Adjust (attribution and event tracking; no-op here).
package com.adjust.sdk;

import android.content.Context;

/** Accepts the SDK calls the app makes; nothing is tracked or sent. */
public class Adjust {

    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
    }

    public static void setPushToken(String token, Context context) {
    }
}
