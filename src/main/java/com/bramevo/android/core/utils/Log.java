/*
 * Each message goes to android.util.Log at the level of the same-named method, with its tag and
 * text unchanged.
 */
package com.bramevo.android.core.utils;

/**
 * The framework's logger under the names the app uses.
 */
public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
