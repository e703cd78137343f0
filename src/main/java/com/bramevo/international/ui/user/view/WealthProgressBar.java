/*
 * Draws a segmented bar of maxValue equal blocks separated by gaps as wide as one block. The first
 * progress blocks are drawn in activeColor and the rest in inactiveColor. Values come from styled
 * attributes, block width is recomputed on each measure, and setProgress triggers a redraw.
 */
package com.bramevo.international.ui.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bramevo.international.R;

public class WealthProgressBar extends View {
    private Paint paint;
    private int maxValue;
    private int progress;
    private float itemWidth;
    private int measuredWidth;
    private int measuredHeight;
    private int activeColor;
    private int inactiveColor;

    public WealthProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WealthProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices 0 to 3 fill maxValue, progress, activeColor and inactiveColor, in styleable
        // order, with the defaults shown.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WealthProgressBar, defStyleAttr, 0);
        maxValue = typedArray.getInteger(0, 100);
        progress = typedArray.getInteger(1, 0);
        activeColor = typedArray.getColor(2, Color.parseColor("#FFFFFF"));
        inactiveColor = typedArray.getColor(3, Color.parseColor("#73FFFFFF"));
        typedArray.recycle();
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        // Blocks plus gaps add up to 2 × maxValue − 1 units; for example, width 190 with maxValue
        // 10 gives an itemWidth of 10.
        itemWidth = measuredWidth / (maxValue * 2.0f - 1);
        measuredHeight = getMeasuredHeight();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public float getItemWidth() {
        return itemWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.RED);
        for (int x = 0; x < maxValue; x++) {
            // Block x starts at 2 × x × itemWidth, so with itemWidth 10, block 3 covers 60 to 70.
            // With progress 3, blocks 0 to 2 are active, and a progress of 0 or less leaves every
            // block inactive.
            float 左 = x * itemWidth + x * itemWidth;
            if (x <= (progress - 1)) {
                paint.setColor(activeColor);
            } else {
                paint.setColor(inactiveColor);
            }
            canvas.drawRect(左, 0, 左 + itemWidth, measuredHeight, paint);
        }
    }
}
