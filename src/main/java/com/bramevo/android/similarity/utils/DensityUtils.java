package com.bramevo.android.similarity.utils;

import android.content.Context;

import com.bramevo.android.core.ui.StatusBarHelper;

/**
 * Conversions between dp, sp and pixels for the screen of a context.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarHelper.getStatusBarHeight(context);
    }
}
