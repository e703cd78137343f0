/*
 * Shows a video detail screen that reads the "come_code" argument into comeCode, using 0 when no
 * bundle exists, before the superclass loads arguments.
 */
package com.bramevo.international.ui.photo;

import com.bramevo.android.foundation.media.fragment.VideoDetailFragment;

public class BizVideoDetailFragment extends VideoDetailFragment {

    private int comeCode;

    @Override
    public void loadArguments() {
        comeCode = getArguments() != null ? getArguments().getInt("come_code") : 0;
        super.loadArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
