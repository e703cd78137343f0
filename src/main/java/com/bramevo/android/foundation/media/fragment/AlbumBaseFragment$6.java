package com.bramevo.android.foundation.media.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.foundation.media.R;

class AlbumBaseFragment$6 implements Runnable {
    AlbumBaseFragment fragment;

    @Override
    public void run() {
        // At zero, the tips banner fades out. When the count reaches zero, the last tick posts
        // with no delay, so the banner hides right away instead of a second later.
        if (this.fragment.tipsCountdown == 0) {
            Animation animation = AnimationUtils.loadAnimation(this.fragment.context, R.anim.photo_select_tips_out);
            this.fragment.tipsView.startAnimation(animation);
            this.fragment.tipsView.setVisibility(View.GONE);
        } else {
            this.fragment.tipsCountdown--;
            if (this.fragment.tipsCountdown == 0) {
                AppInfo.getUIHandler().post(this);
            } else {
                AppInfo.getUIHandler().postDelayed(this, 1000L);
            }
        }
    }
}
