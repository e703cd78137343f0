package com.bramevo.android.core.imagecache.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bramevo.android.core.imagecache.ImageLoadingListener;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;

/**
 * An ImageView that loads its image from an address through {@link RecyclingImageLoader}. Only
 * the latest load shows, so a reused list item never gets an older item's image.
 */
public class RecyclingImageView extends ImageView {

    private Object currentRequest;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImage(String uri) {
        loadImage(uri, null, null);
    }

    public void loadImage(String uri, LoadOptions options, ImageLoadingListener listener) {
        RecyclingImageLoader.loadImage(uri, this, options, listener);
    }

    /**
     * The pending load will not show its image here (it is still cached).
     */
    public void cancelLoading() {
        currentRequest = null;
    }

    /** Called by the loader when a load for this view starts. */
    public Object newRequest() {
        currentRequest = new Object();
        return currentRequest;
    }

    public boolean isCurrentRequest(Object request) {
        return request != null && request == currentRequest;
    }
}
