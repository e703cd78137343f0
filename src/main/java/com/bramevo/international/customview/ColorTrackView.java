/*
 * Measures itself to the text width and font height plus padding. onDraw draws the same centred
 * text twice under complementary clip rectangles that meet at x + textWidth × progress. Progress
 * is not clamped: a value below 0 or above 1 puts the split outside the text, so the text shows in
 * a single colour.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tab title drawn in two colours: the left part, a fraction given by the progress (0 to 1), in
 * the change colour and the rest in the origin colour. Moving the progress with a swipe makes the
 * colour run across the title.
 */
public class ColorTrackView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int textOriginColor = 0xFF999999;
    private int textChangeColor = 0xFF000000;
    private float progress;

    public ColorTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 15sp default is converted with scaledDensity, so it follows the user's font scale.
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text;
        // New text can change the measured width, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Text size in pixels.
     */
    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setTextOriginColor(int color) {
        textOriginColor = color;
        invalidate();
    }

    public void setTextChangeColor(int color) {
        textChangeColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + getPaddingLeft() + getPaddingRight();
        // The ascent is negative, so descent − ascent is the full line height.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textWidth = paint.measureText(text);
        float x = (getWidth() - textWidth) / 2;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the baseline between the ascent and descent. Example: height 60, ascent −14 and
        // descent 4 give y = (60 − 4 + 14) / 2 = 35. The glyphs then span y 21 to 39, centred on
        // 30.
        float y = (getHeight() - metrics.descent - metrics.ascent) / 2;
        // Example: a view 200 wide with text 100 wide gives x 50; progress 0.3 then puts the split
        // at 80.
        float split = x + textWidth * progress;

        canvas.save();
        // Right of the split: the origin colour.
        canvas.clipRect(split, 0, getWidth(), getHeight());
        paint.setColor(textOriginColor);
        canvas.drawText(text, x, y, paint);
        canvas.restore();

        canvas.save();
        // Left of the split: the change colour. Together the two clips cover the text once.
        canvas.clipRect(0, 0, split, getHeight());
        paint.setColor(textChangeColor);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }
}
