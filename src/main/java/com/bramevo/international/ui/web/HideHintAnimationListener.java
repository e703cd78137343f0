/*
 * After an animation ends, waits three seconds on the UI handler, then slides the fragment's hint
 * layout up and out of view. It does this only if Methods.isFragmentAlive accepts the fragment and
 * the hint is not already GONE. setFillAfter keeps the hint at its end position.
 */
package com.bramevo.international.ui.web;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.R;
import com.bramevo.international.utils.Methods;

class HideHintAnimationListener
        implements Animation.AnimationListener {
    /**
     * Must be set before the animation ends, because the delayed task reads hintLayout and the
     * activity through this reference.
     */
    WebViewShowInfoFragment fragment;

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppInfo.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Methods.isFragmentAlive(fragment)) {
                    if (fragment.hintLayout.getVisibility() != View.GONE) {
                        Animation hideAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.push_up_out);
                        hideAnimation.setFillAfter(true);
                        fragment.hintLayout.startAnimation(hideAnimation);
                    }
                }
            }
        }, 3000L);
    }
}
