package com.bramevo.android.foundation.media.utils;

import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Small view animations of the album picker.
 */
public class ViewUtils {

    /** A short pop of the select mark when an item is chosen. */
    public static void startSelectAnimation(View view) {
        ScaleAnimation animation = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
