package com.bramevo.android.core.imagecache.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bramevo.android.core.imagecache.ImageLoadingListener;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;

/**
 * The image view the app's layouts use. It loads like {@link RecyclingImageView}: this build
 * never recycles a shown bitmap, so a view re-attached to the window still has its image and
 * needs no reload.
 */
public class AutoAttachRecyclingImageView extends RecyclingImageView {

    public AutoAttachRecyclingImageView(Context context) {
        super(context);
    }

    public AutoAttachRecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAttachRecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the image into the memory cache only; the listener gets a null view.
     */
    public static void loadImageOnly(String uri, LoadOptions options, ImageLoadingListener listener) {
        RecyclingImageLoader.loadImage(uri, null, options, listener);
    }
}
