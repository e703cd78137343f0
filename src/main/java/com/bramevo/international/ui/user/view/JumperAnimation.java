/*
 * Makes a view hop once: it slides up by a pixel height, then returns to its resting place. The
 * constructor builds two decelerating translations that share one listener. start launches the
 * upward leg, and the listener chains the downward leg and clears the view's animation when it
 * ends. The target view is stored in a field, so one instance drives one view at a time.
 */
package com.bramevo.international.ui.user.view;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class JumperAnimation {

    private static final String TAG = JumperAnimation.class.getSimpleName();
    private View targetView;
    private Animation upAnimation;
    private Animation downAnimation;
    private SwitchAnimationListener listener;
    private DecelerateInterpolator interpolator;

    /**
     * @param jumpHeight 跳动的高度，单位：px
     */
    public JumperAnimation(int duration, int jumpHeight) {
        // Negative Y moves up. The rise goes from 0 to -jumpHeight and the fall from -jumpHeight
        // back to 0, so the view ends where it began.
        upAnimation = new TranslateAnimation(0, 0, 0, -jumpHeight);
        downAnimation = new TranslateAnimation(0, 0, -jumpHeight, 0);
        listener = new SwitchAnimationListener();
        interpolator = new DecelerateInterpolator();
        upAnimation.setInterpolator(interpolator);
        downAnimation.setInterpolator(interpolator);
        // Only the rise uses the caller's duration; the fall always takes 150 ms.
        downAnimation.setDuration(150);
        upAnimation.setDuration(duration);
        downAnimation.setAnimationListener(listener);
        upAnimation.setAnimationListener(listener);
    }

    public void start(View view) {
        targetView = view;
        if (targetView != null) {
            targetView.startAnimation(upAnimation);
        }
    }

    class SwitchAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (targetView != null) {
                // When the rise ends, the listener pauses 200 ms on the calling thread and then
                // starts the fall.
                if (animation == upAnimation) {
                    try {
                        Thread.sleep(200);
                    }catch (Exception e){
                        Log.d(TAG,e.toString());
                    }
                    if (targetView != null) {
                        targetView.startAnimation(downAnimation);
                    }
                }
                if (targetView != null) {
                    if (animation == downAnimation) {
                        targetView.clearAnimation();
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
