package com.bramevo.international.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Photo grid shown at full height inside a list row. A touch that lands between or beside the
 * photos can be handed to a listener, so the row behind reacts to it.
 */
public class PhotoGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /**
         * action is the touch's MotionEvent action; the result is returned as the touch result.
         */
        boolean onTouchInvalidPosition(int action);
    }

    private OnTouchInvalidPositionListener touchInvalidPositionListener;

    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        touchInvalidPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with unbounded height so every row shows; the grid never scrolls itself.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchInvalidPositionListener != null
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            super.onTouchEvent(event);
            return touchInvalidPositionListener.onTouchInvalidPosition(event.getActionMasked());
        }
        return super.onTouchEvent(event);
    }
}
