package com.bramevo.android.similarity.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;

import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;

/**
 * An image view that can be zoomed and moved (through its PhotoViewAttacher) and loads images
 * like the app's other image views. release() detaches the zoom handling, initAttacher() puts it
 * back, e.g. when a list reuses the view.
 */
public class PhotoView extends AutoAttachRecyclingImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttacher();
    }

    public void initAttacher() {
        attacher = new PhotoViewAttacher(this);
    }

    public void release() {
        if (attacher != null) {
            attacher.cleanup();
            attacher = null;
        }
    }

    public PhotoViewAttacher getPhotoViewAttacher() {
        return attacher;
    }

    public IPhotoView getIPhotoViewImplementation() {
        return attacher;
    }

    public float getScale() {
        return attacher.getScale();
    }

    public float getMinimumScale() {
        return attacher.getMinimumScale();
    }

    public void setMaximumScale(float maximumScale) {
        attacher.setMaximumScale(maximumScale);
    }

    public void setScale(float scale, boolean animate) {
        attacher.setScale(scale, animate);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnScaleChangeListener(PhotoViewAttacher.OnScaleChangeListener listener) {
        attacher.setOnScaleChangeListener(listener);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        attacher.setOnDoubleTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view itself always draws by matrix; the attacher fits the image by this type.
        if (attacher != null) {
            attacher.setScaleType(scaleType);
        } else {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }
}
