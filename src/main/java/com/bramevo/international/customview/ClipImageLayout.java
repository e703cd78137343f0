/*
 * Lays a MATRIX-scaled ImageView under a crop box and keeps the image's transform in its own
 * matrix. fitImageToBox resets that matrix whenever the size, bitmap or padding changes. Drags and
 * pinches edit the matrix and then call keepBoxCovered, which corrects it and hands it to the
 * image view. dispatchDraw dims the areas above and below the box over the children. clip()
 * renders the original bitmap through the same matrix, shifted so the box's corner lands at (0,0).
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Crop screen: an image that can be moved and pinch-zoomed under a fixed crop box of the full
 * width. The box is vertically centred; its height is the view height minus the vertical padding
 * above and below it, or equal to the width when no padding was set. The image always covers the
 * box, and clip() returns the part inside it.
 */
public class ClipImageLayout extends FrameLayout {

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final RectF box = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * −1 means unset. The box is then a width-sized square with (height − width) / 2 above and
     * below it.
     */
    private int verticalPadding = -1;
    private float lastX;
    private float lastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Alpha 0xAA over black, so the image stays faintly visible outside the box.
        maskPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point; keepBoxCovered then undoes any shrink
                // that would uncover the box.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepBoxCovered();
                return true;
            }
        });
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        requestLayout();
        fitImageToBox();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        fitImageToBox();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToBox();
    }

    /**
     * Places the image centred on the box at the smallest scale that covers it.
     */
    private void fitImageToBox() {
        int width = getWidth();
        int height = getHeight();
        // A width of 0 means the view is not laid out yet; onSizeChanged runs this again once it
        // is.
        if (width == 0 || bitmap == null) {
            return;
        }
        // Example: a 1080×1920 view with no padding gives padding 420 and a box from y 420 to
        // 1500, a 1080 square. When the height is less than the width, the padding is negative and
        // the square box reaches past the top and bottom.
        int padding = verticalPadding >= 0 ? verticalPadding : (height - width) / 2;
        box.set(0, padding, width, height - padding);
        // Takes the larger ratio so both sides cover the box. Example: a 2000×1000 bitmap in that
        // box gives max(0.54, 1.08) = 1.08, so the image is 2160×1080. It is then translated by
        // (540 − 1080, 960 − 540) = (−540, 420), which makes its top meet the box top.
        float scale = Math.max(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(box.centerX() - bitmap.getWidth() * scale / 2,
                box.centerY() - bitmap.getHeight() * scale / 2);
        keepBoxCovered();
    }

    /**
     * Scales up and moves the image back where a gesture left part of the box uncovered.
     */
    private void keepBoxCovered() {
        RectF image = imageRect();
        // Scales about the box centre by the larger shortfall, so afterwards the image is at least
        // as wide and as tall as the box.
        if (image.width() < box.width() || image.height() < box.height()) {
            float scale = Math.max(box.width() / image.width(), box.height() / image.height());
            matrix.postScale(scale, scale, box.centerX(), box.centerY());
            image = imageRect();
        }
        float dx = 0;
        float dy = 0;
        // Since the image is now at least box-sized, at most one edge per axis can sit inside the
        // box. That edge is pulled back to the box edge.
        if (image.left > box.left) {
            dx = box.left - image.left;
        } else if (image.right < box.right) {
            dx = box.right - image.right;
        }
        if (image.top > box.top) {
            dy = box.top - image.top;
        } else if (image.bottom < box.bottom) {
            dy = box.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
        invalidate();
    }

    /**
     * Needs a bitmap; every caller is reached only after a null check on bitmap.
     */
    private RectF imageRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches unconsumed until an image is set.
        if (bitmap == null) {
            return false;
        }
        // The detector sees the event first, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch in progress. The last point is still
                // updated every time, so the next drag step does not jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepBoxCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the last point moves to another finger still down (index 1
                // if index 0 lifted, else index 0), so the drag continues from there.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Only the areas above and below are dimmed, because the box spans the full width.
        canvas.drawRect(0, 0, getWidth(), box.top, maskPaint);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(box, borderPaint);
    }

    /**
     * The part of the image inside the box, at the size the box has on screen; null when no
     * image was set.
     */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        // The output is the box's on-screen size, truncated to whole pixels, e.g. 1080×1080. It
        // does not use the bitmap's own resolution.
        Bitmap clipped = Bitmap.createBitmap((int) box.width(), (int) box.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        canvas.translate(-box.left, -box.top);
        // The same matrix that places the image on screen, offset by the box origin, reproduces
        // what the box shows. Bitmap filtering smooths the scaling.
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return clipped;
    }
}
