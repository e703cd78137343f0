/*
 * Image view that never consumes touches: because onTouchEvent returns false, events go on to
 * views beneath it or to its parent, and taps never trigger its own click listener.
 */
package com.bramevo.international.ui.user.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不消费触摸事件的ImageView
 */
public class LayerImageView  extends AppCompatImageView {

    public LayerImageView(Context context) {
        super(context);
    }

    public LayerImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public LayerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


}
