/*
 * Draws a text view's background as a GradientDrawable built from styled attributes, and swaps
 * fill, stroke and text colors while the view is pressed. readAttributes loads the colors, stroke,
 * corner and shape settings at construction, and updateBackground applies them to the one drawable
 * that every later call changes; each setter updates a field and rebuilds. onTouchEvent applies
 * the touch colors on press and restores the normal ones on release or cancel. A color of zero
 * means "not set" when state colors are applied.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bramevo.international.R;

public class ShapeTextView extends AppCompatTextView {

    /**
     * Stroke mode draws only the stroke over a transparent fill, and other values fill with
     * solidColor; on touch, MODEL_ALL changes fill and stroke, MODEL_NORMAL only the fill, and
     * MODEL_STROKE only the stroke.
     */
    public interface BG_MODEL {
        static final int MODEL_ALL = 0;
        static final int MODEL_STROKE = 1;
        static final int MODEL_NORMAL = 2;
    }

    GradientDrawable backgroundDrawable;
    int bgModel;
    int normalTextColor, touchTextColor;
    int solidColor, solidTouchColor;
    int strokeColor, strokeTouchColor, strokeWidth,
            strokeDashWidth, strokeDashGap;
    float cornerRadius, radiusTopLeft, radiusTopRight, radiusBottomLeft,
            radiusBottomRight;
    int shape;

    public ShapeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ShapeTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeTextView);
        // The super constructor has already applied any XML text color, so this is the color
        // restored after a touch ends.
        normalTextColor = getCurrentTextColor();
        touchTextColor = a.getInteger(1, 0);
        solidColor = a.getColor(2, 0);
        solidTouchColor = a.getColor(3, 0);
        strokeColor = a.getColor(4, 0);
        strokeTouchColor = a.getColor(5, 0);
        strokeWidth = (int) a.getDimension(6, 0);
        strokeDashWidth = (int) a.getDimension(7, 0);
        strokeDashGap = (int) a.getDimension(8, 0);
        cornerRadius = a.getDimension(0, 0);
        radiusTopLeft =
                a.getDimension(9, 0);
        radiusTopRight =
                a.getDimension(10, 0);
        radiusBottomLeft = a.getDimension(
                11, 0);
        radiusBottomRight = a.getDimension(
                12, 0);
        bgModel = a.getInt(14, 0);
        // A shape of -1 leaves the drawable's default shape in place.
        shape = a.getInt(13, -1);
        a.recycle();
        backgroundDrawable = new GradientDrawable();
        updateBackground();
    }

    @SuppressWarnings("deprecation")
    private void updateBackground() {

        if (bgModel == BG_MODEL.MODEL_STROKE) {
            backgroundDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth,
                    strokeDashGap);
            backgroundDrawable.setColor(0);
        } else {
            backgroundDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth,
                    strokeDashGap);
            backgroundDrawable.setColor(solidColor);
        }
        if (shape != -1) {
            backgroundDrawable.setShape(shape);
        }
        // Ovals ignore corner radii. A nonzero cornerRadius overrides the per-corner values;
        // otherwise each corner is passed as an x,y pair in the order top-left, top-right,
        // bottom-right, bottom-left.
        if (shape != GradientDrawable.OVAL) {
            if (cornerRadius != 0) {
                backgroundDrawable.setCornerRadius(cornerRadius);
            } else {
                backgroundDrawable.setCornerRadii(new float[]{
                        radiusTopLeft, radiusTopLeft,
                        radiusTopRight, radiusTopRight,
                        radiusBottomRight, radiusBottomRight,
                        radiusBottomLeft, radiusBottomLeft});
            }
        }
        setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Stroke mode reuses the stroke color as the text color and other modes use white; either way
     * this replaces normalTextColor, which is restored after touches.
     */
    public void setBgModel(int model) {
        if (model == BG_MODEL.MODEL_STROKE) {
            setModelAndTextColor(model, strokeColor);
        } else {
            setModelAndTextColor(model, Color.WHITE);
        }
    }

    public void setModelAndTextColor(int model, int textColor) {
        this.bgModel = model;
        this.normalTextColor = textColor;
        updateBackground();
        setTextColor(textColor);
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        updateBackground();
    }

    public void setSolidTouchColor(int solidTouchColor) {
        this.solidTouchColor = solidTouchColor;
        updateBackground();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // When a set color has no touch counterpart, the multiply filter darkens the drawable
            // so the press still shows. For example, a red fill with solidTouchColor 0 is
            // multiplied by light gray.
            if ((solidColor != 0 && solidTouchColor == 0) || (strokeColor != 0 && strokeTouchColor == 0)) {
                backgroundDrawable.setColorFilter(Color.parseColor("#d1d1d1"), PorterDuff.Mode.MULTIPLY);// 设置颜色变暗
            }
            applyStateColors(solidTouchColor, strokeTouchColor, touchTextColor);
            postInvalidate();// 刷新整个控件的绘制，调用 onDraw(android.graphics.Canvas)
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            backgroundDrawable.clearColorFilter();
            applyStateColors(solidColor, strokeColor, normalTextColor);
        }
        boolean handled = super.onTouchEvent(event);
        // If the superclass does not consume the press, no release event will follow, so the
        // normal state is restored at once rather than left showing as pressed.
        if (!handled && event.getAction() == MotionEvent.ACTION_DOWN) {
            backgroundDrawable.clearColorFilter();
            applyStateColors(solidColor, strokeColor, normalTextColor);
        }
        return handled;
    }

    @SuppressWarnings("deprecation")
    private void applyStateColors(int pSolidColor, int pStrokeColor, int pTextColor) {
        // Each zero argument is skipped, so unset touch colors leave the current fill, stroke or
        // text color unchanged.
        if (pSolidColor != 0) {
            if (bgModel == BG_MODEL.MODEL_ALL
                    || bgModel == BG_MODEL.MODEL_NORMAL) {
                backgroundDrawable.setColor(pSolidColor);
                setBackgroundDrawable(backgroundDrawable);
            }
        }

        if (pStrokeColor != 0) {
            if (bgModel == BG_MODEL.MODEL_ALL
                    || bgModel == BG_MODEL.MODEL_STROKE) {
                backgroundDrawable.setStroke(strokeWidth, pStrokeColor, strokeDashWidth,
                        strokeDashGap);
                setBackgroundDrawable(backgroundDrawable);
            }
        }

        if (pTextColor != 0) {
            this.setTextColor(pTextColor);
        }


    }

}
