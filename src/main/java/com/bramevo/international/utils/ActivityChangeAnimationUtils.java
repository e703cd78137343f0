package com.bramevo.international.utils;

import android.app.Activity;

import com.bramevo.international.R;

/**
 * Slide-up transitions for screens that open over the current one, like a sheet.
 */
public class ActivityChangeAnimationUtils {

    /** Call right after starting the screen (or in its onCreate): it slides in from the bottom. */
    public static void applyEnterAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /** Call right after finish(): the screen slides out to the bottom. */
    public static void applyExitAnimation(Activity activity) {
        activity.overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
