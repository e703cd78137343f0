/*
 * An adapter for ImageLoadingListener. Subclasses override only the callbacks they use, and the
 * loader asks isCancelled both before the load starts and before the result is delivered.
 */
package com.bramevo.android.core.imagecache;

import android.graphics.drawable.Drawable;

import com.bramevo.android.core.imagecache.view.RecyclingImageView;

/**
 * A listener that is never cancelled and ignores every call; override what is needed.
 */
public class BaseImageLoadingListener implements ImageLoadingListener {

    @Override
    public boolean isCancelled() {
        // Answering false here carries every load through to the end; a subclass must override
        // this to stop a load.
        return false;
    }

    @Override
    public void onLoadingStarted(String imageUri, RecyclingImageView view, LoadOptions options) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, RecyclingImageView view, LoadOptions options) {
    }

    @Override
    public void onProgressUpdate(int current, int total) {
    }

    @Override
    public void onLoadingFailed(String imageUri, RecyclingImageView view, LoadOptions options, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions options, Drawable drawable,
                                  boolean fromMemoryCache) {
    }
}
