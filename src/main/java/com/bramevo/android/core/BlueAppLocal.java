package com.bramevo.android.core;

import java.util.Locale;

/**
 * The locale the app's resources use (the one the user picked, once LocaleUtils applied it).
 */
public class BlueAppLocal {

    public static Locale getDefault() {
        if (AppInfo.getAppContext() == null) {
            return Locale.getDefault();
        }
        return AppInfo.getAppContext().getResources().getConfiguration().locale;
    }

    /**
     * Chinese is the base locale of the app's formats: metric units without a unit suffix.
     */
    public static boolean isChineseLocale() {
        return Locale.CHINESE.getLanguage().equals(getDefault().getLanguage());
    }
}
