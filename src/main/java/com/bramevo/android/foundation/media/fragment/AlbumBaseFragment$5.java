package com.bramevo.android.foundation.media.fragment;

import android.view.View;

import com.bramevo.android.foundation.media.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class AlbumBaseFragment$5 implements View.OnClickListener {
    AlbumBaseFragment fragment;

    @Override
    @Instrumented
    public void onClick(View param1View) {
        VdsAgent.onClick(this, param1View);
        // Same as $3, so a second view can open the group popup.
        this.fragment.popMenu.show(this.fragment.popAnchorView);
        this.fragment.arrowView.setImageResource(R.drawable.arrow_up_icon);
    }
}
