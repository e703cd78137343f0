package com.bramevo.android.foundation.media.fragment;

import android.widget.PopupWindow;

import com.bramevo.android.foundation.media.R;

class AlbumBaseFragment$4 implements PopupWindow.OnDismissListener {
    AlbumBaseFragment fragment;

    @Override
    public void onDismiss() {
        // Runs however the popup closes, including after a group is chosen.
        this.fragment.arrowView.setImageResource(R.drawable.arrow_down_icon);
    }
}
