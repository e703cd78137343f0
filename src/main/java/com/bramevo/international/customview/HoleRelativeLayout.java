package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Guide overlay: dims the whole layout except a hole (a rounded rectangle or a circle) that
 * leaves the highlighted control visible. The children are drawn on top of the dimming.
 */
public class HoleRelativeLayout extends RelativeLayout {

    /**
     * The hole, in the layout's own pixel coordinates.
     */
    public static class RoundRect {
        public float left;
        public float top;
        public float width;
        public float height;
        public boolean isCircle;
    }

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RoundRect roundRect;

    public HoleRelativeLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        maskPaint.setColor(0xB2000000);
    }

    public void setRoundRect(RoundRect roundRect) {
        this.roundRect = roundRect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path mask = new Path();
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (roundRect != null) {
            RectF hole = new RectF(roundRect.left, roundRect.top,
                    roundRect.left + roundRect.width, roundRect.top + roundRect.height);
            if (roundRect.isCircle) {
                mask.addCircle(hole.centerX(), hole.centerY(), Math.min(hole.width(), hole.height()) / 2, Path.Direction.CCW);
            } else {
                float radius = Math.min(hole.width(), hole.height()) / 8;
                mask.addRoundRect(hole, radius, radius, Path.Direction.CCW);
            }
        }
        mask.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(mask, maskPaint);
    }
}
