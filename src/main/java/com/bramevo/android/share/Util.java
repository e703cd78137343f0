package com.bramevo.android.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

    /** True when the app with this package name is installed. */
    public static boolean isClientAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
