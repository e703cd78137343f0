/*
 * Writes the given text to the Android debug log under the fixed tag "Album".
 */
package com.bramevo.android.foundation.media.utils;

import android.util.Log;

public class LogUtils {

    public static void logDebug(String tag ){
        Log.d("Album" , tag) ;
    }
}
