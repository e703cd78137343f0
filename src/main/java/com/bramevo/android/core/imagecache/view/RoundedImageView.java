package com.bramevo.android.core.imagecache.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bramevo.international.customview.XRoundedImageView;

/**
 * A loading image view with rounded corners and a border (attributes of XRoundedImageView).
 */
public class RoundedImageView extends XRoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
