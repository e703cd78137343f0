/*
 * Paints a bitmap through a BitmapShader inside a rounded rectangle with a separate radius per
 * corner, then strokes an optional border over it. updateShaderMatrix turns the bounds, bitmap
 * size and scale type into the shader matrix, drawRect (the area covered) and borderRect. It runs
 * again whenever the bounds, scale type or border width change. Radii and colours are only read at
 * draw time, so their setters just invalidate. fromDrawable wraps an arbitrary drawable.
 */
package com.bramevo.international.customview.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap with its own rounded corners (one radius per corner) and an optional border,
 * placed in its bounds by an ImageView scale type (FIT_CENTER by default).
 */
public class XRoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * CLAMP repeats edge pixels past the bitmap, but drawing stays inside drawRect, which the
     * bitmap covers.
     */
    private final BitmapShader shader;
    /**
     * Maps bitmap pixel coordinates to drawable coordinates.
     */
    private final Matrix shaderMatrix = new Matrix();
    private final RectF drawRect = new RectF();
    /**
     * drawRect inset by half the border width, so the stroke, centred on its path, stays inside
     * the bitmap area.
     */
    private final RectF borderRect = new RectF();
    private final Path path = new Path();
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private int borderWidth;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;

    public XRoundedDrawable(Bitmap bitmap, int borderWidth, int borderColor, int topLeftRadius,
                            int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        this.bitmap = bitmap;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
    }

    /**
     * Returns a rounded drawable for a bitmap drawable (an XRoundedDrawable gets the given border
     * and radii). Any other drawable is returned as it is. A null scale type keeps the drawable's
     * own.
     */
    public static Drawable fromDrawable(Drawable drawable, ScaleType scaleType, int borderWidth, int borderColor,
                                        int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        XRoundedDrawable rounded;
        if (drawable instanceof XRoundedDrawable) {
            // An existing instance is updated in place, and the same object is returned.
            rounded = (XRoundedDrawable) drawable;
            rounded.setBorderWidth(borderWidth);
            rounded.setBorderColor(borderColor);
            rounded.setTopLeftRadius(topLeftRadius);
            rounded.setTopRightRadius(topRightRadius);
            rounded.setBottomRightRadius(bottomRightRadius);
            rounded.setBottomLeftRadius(bottomLeftRadius);
        } else if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            rounded = new XRoundedDrawable(((BitmapDrawable) drawable).getBitmap(), borderWidth, borderColor,
                    topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
        } else {
            // Drawables of neither kind, including a BitmapDrawable without a bitmap, come back
            // unchanged.
            return drawable;
        }
        if (scaleType != null) {
            rounded.setScaleType(scaleType);
        }
        return rounded;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateShaderMatrix();
        invalidateSelf();
    }

    public void setCornerRadius(int radius) {
        topLeftRadius = topRightRadius = bottomRightRadius = bottomLeftRadius = radius;
        invalidateSelf();
    }

    public void setTopLeftRadius(int radius) {
        topLeftRadius = radius;
        invalidateSelf();
    }

    public void setTopRightRadius(int radius) {
        topRightRadius = radius;
        invalidateSelf();
    }

    public void setBottomRightRadius(int radius) {
        bottomRightRadius = radius;
        invalidateSelf();
    }

    public void setBottomLeftRadius(int radius) {
        bottomLeftRadius = radius;
        invalidateSelf();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        // The border width sets borderRect's inset, so the geometry is recomputed.
        updateShaderMatrix();
        invalidateSelf();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The bounds decide where the bitmap lands, so the matrix follows every bounds change.
        updateShaderMatrix();
    }

    /**
     * Maps the bitmap into the bounds by the scale type; drawRect is the part of the bounds the
     * bitmap covers.
     */
    private void updateShaderMatrix() {
        RectF bounds = new RectF(getBounds());
        RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        switch (scaleType) {
            case CENTER:
            case CENTER_CROP:
            case CENTER_INSIDE:
                // CENTER keeps scale 1: the bitmap at native size, centred and cut to the bounds.
                float scale = 1f;
                if (scaleType == ScaleType.CENTER_CROP) {
                    // Fills the bounds in both directions: a 200x100 bitmap in 100x100 bounds
                    // keeps scale max(0.5, 1) = 1 and shifts left by 50, and clipping keeps its
                    // middle 100 px.
                    scale = Math.max(bounds.width() / bitmapRect.width(), bounds.height() / bitmapRect.height());
                } else if (scaleType == ScaleType.CENTER_INSIDE) {
                    // Fits inside but never enlarges: a 50x50 bitmap in 100x100 bounds stays at
                    // scale 1 and sits 25 px in from each side.
                    scale = Math.min(1f, Math.min(bounds.width() / bitmapRect.width(), bounds.height() / bitmapRect.height()));
                }
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(bounds.left + (bounds.width() - bitmapRect.width() * scale) / 2,
                        bounds.top + (bounds.height() - bitmapRect.height() * scale) / 2);
                break;
            case FIT_XY:
                // Stretches to the bounds without keeping the aspect ratio.
                shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.END);
                break;
            default:
                // FIT_CENTER and every other type, MATRIX included, fit the whole bitmap centred
                // with its aspect ratio kept.
                shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.CENTER);
                break;
        }
        // The bitmap's footprint: FIT_CENTER with a 200x100 bitmap in 100x100 bounds gives scale
        // 0.5 and drawRect (0, 25, 100, 75).
        shaderMatrix.mapRect(drawRect, bitmapRect);
        // Trims the overflow of CENTER and CENTER_CROP, so the corners round at the edge of the
        // bounds.
        drawRect.intersect(bounds);
        shader.setLocalMatrix(shaderMatrix);
        borderRect.set(drawRect);
        // A 4 px border insets by 2, so its stroke covers the outer 4 px of drawRect.
        borderRect.inset(borderWidth / 2f, borderWidth / 2f);
    }

    private float[] radii() {
        // Path takes an x and a y radius per corner, clockwise from top-left; equal pairs give
        // circular corners.
        return new float[] {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on each draw because the radii can change without updateShaderMatrix
        // running.
        path.reset();
        path.addRoundRect(drawRect, radii(), Path.Direction.CW);
        canvas.drawPath(path, bitmapPaint);
        // With no border width, only the bitmap is painted.
        if (borderWidth > 0) {
            path.reset();
            path.addRoundRect(borderRect, radii(), Path.Direction.CW);
            canvas.drawPath(path, borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's, whatever the scale type.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter act on the bitmap paint only, not on the border.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable is never reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
