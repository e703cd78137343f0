package com.bramevo.android.similarity.view.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps on a zoomable image: a single tap reports a photo tap (with the point as fractions of the
 * image) or a tap beside it; a double tap zooms to the medium scale, then the maximum, then back.
 */
public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private final PhotoViewAttacher attacher;

    public DefaultOnDoubleTapListener(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        PhotoViewAttacher.OnPhotoTapListener listener = attacher.photoTapListener;
        if (listener == null) {
            return false;
        }
        RectF rect = attacher.getDisplayRect();
        if (rect != null && rect.contains(e.getX(), e.getY())) {
            listener.onPhotoTap(attacher.imageView, (e.getX() - rect.left) / rect.width(),
                    (e.getY() - rect.top) / rect.height());
        } else {
            listener.onOutsidePhotoTap();
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float scale = attacher.getScale();
        float target;
        if (scale < attacher.mediumScale) {
            target = attacher.mediumScale;
        } else if (scale < attacher.maximumScale) {
            target = attacher.maximumScale;
        } else {
            target = attacher.minimumScale;
        }
        attacher.setScale(target, e.getX(), e.getY(), true);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
