/*
 * Takes over the ImageView's touches and layout changes and draws the image through three
 * matrices. baseMatrix fits the drawable inside the padded view by scale type, zoomMatrix holds
 * the user's scale and pan, and drawMatrix is base then zoom, corrected by applyMatrix and set on
 * the view. A pinch goes to scaleBy, a drag translates zoomMatrix, and taps go to the double-tap
 * listener, which reads the package-private fields. update() rebuilds the base and clears the
 * zoom. It runs on construction, on a scale type change and on a size change. cleanup() removes
 * the touch and layout listeners.
 */
package com.bramevo.android.similarity.view.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to scale, drag to move, taps and double taps through
 * DefaultOnDoubleTapListener. The image is drawn with the matrix base x zoom, where base fits
 * the drawable to the view by the scale type.
 */
public class PhotoViewAttacher implements IPhotoView, View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        /** x and y are the tapped point as fractions (0..1) of the shown image. */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnScaleChangeListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    final ImageView imageView;
    /**
     * These scales are zoomMatrix scales, so 1 means the image is drawn exactly as base fits it.
     */
    float minimumScale = 1f;
    float mediumScale = 1.75f;
    float maximumScale = 3f;
    OnPhotoTapListener photoTapListener;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnScaleChangeListener scaleChangeListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The view must use MATRIX scaling for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging is ignored while a pinch is in progress, so the two gestures do not
                // both move the image.
                if (!scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        // This is the default tap handling; setOnDoubleTapListener replaces it.
        gestureDetector.setOnDoubleTapListener(new DefaultOnDoubleTapListener(this));
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleChangeListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public float getScale() {
        zoomMatrix.getValues(values);
        // Reading only the X scale works because zoomMatrix is only ever scaled evenly and
        // translated.
        return values[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /** Zooms to the scale around the view's centre. */
    public void setScale(float scale, boolean animate) {
        setScale(scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f, animate);
    }

    public void setScale(float scale, final float focusX, final float focusY, boolean animate) {
        if (!animate) {
            // The factor is target over current. For example, going from 1.5 to 3 gives a factor
            // of 2. scaleBy may still refuse it if it is out of range.
            scaleBy(scale / getScale(), focusX, focusY);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Dividing by the current scale makes each frame land on the animated value: with
                // a value of 2.2 at a scale of 2, the factor is 1.1.
                scaleBy((Float) animation.getAnimatedValue() / getScale(), focusX, focusY);
            }
        });
        animator.start();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /** Fits the current drawable to the view again and drops any zoom; call after the image changes. */
    public void update() {
        zoomMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        // Only the area inside the padding is used for fitting.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, zero width or no size yet, base stays the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && viewWidth > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                // The larger ratio fills the view. For example, a 200x100 image in a 100x100 view
                // gives max(0.5, 1) = 1, then moves by (100-200)/2 = -50 on x and 0 on y.
                float scale = Math.max(viewWidth / width, viewHeight / height);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
            } else {
                baseMatrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, viewWidth, viewHeight),
                        Matrix.ScaleToFit.CENTER);
            }
        }
        applyMatrix();
    }

    /** Where the image is drawn in the view, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // The intrinsic bounds are mapped through drawMatrix, so the result reflects both the fit
        // and the zoom.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Stops handling the view's touches and layout. */
    public void cleanup() {
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float target = getScale() * factor;
        // Scale may drop to 75% of the minimum so a pinch can overshoot; onTouch animates back on
        // release. A step past the maximum is dropped, not clamped.
        if (target < minimumScale * 0.75f || target > maximumScale) {
            return;
        }
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
        if (scaleChangeListener != null) {
            scaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    /** Keeps the image on screen: centred when smaller than the view, edge to edge otherwise. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = correction(rect.left, rect.right, imageView.getWidth());
            float dy = correction(rect.top, rect.bottom, imageView.getHeight());
            // The correction is also written into zoomMatrix, so the next gesture starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Narrower than the view: start 0, end 200, size 300 gives 50, which centres it. Wider: start
     * 20 gives -20, and start -300, end 200 gives 100, which closes the gap at the end edge.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getScale() > minimumScale) {
            // While zoomed in, the parent may not take the gesture, so drags pan the image.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // When a gesture ends below the minimum, the image animates back up to it.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < minimumScale) {
            setScale(minimumScale, true);
        }
        // Always consumes the touch, so the view's own click handling gets no events.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits. A plain move keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
