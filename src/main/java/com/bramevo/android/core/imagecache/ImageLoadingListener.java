package com.bramevo.android.core.imagecache;

import android.graphics.drawable.Drawable;

import com.bramevo.android.core.imagecache.view.RecyclingImageView;

/**
 * Progress of one image load. All calls come on the UI thread; view is null for a load without
 * a view. The loader shows the image on the view before onLoadingComplete.
 */
public interface ImageLoadingListener {

    /** Asked before the load starts and before the result is delivered. */
    boolean isCancelled();

    void onLoadingStarted(String imageUri, RecyclingImageView view, LoadOptions options);

    void onLoadingCancelled(String imageUri, RecyclingImageView view, LoadOptions options);

    /** Bytes downloaded so far and in total (total is -1 when the server does not say). */
    void onProgressUpdate(int current, int total);

    void onLoadingFailed(String imageUri, RecyclingImageView view, LoadOptions options, FailReason failReason);

    void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions options, Drawable drawable,
                           boolean fromMemoryCache);
}
