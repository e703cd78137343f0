package com.bramevo.android.core.imagecache;

import com.bramevo.android.core.AppInfo;

import java.io.Serializable;

/**
 * How one image is loaded and shown by {@link RecyclingImageLoader}.
 */
public class LoadOptions implements Serializable {

    /** Shown while loading and for an empty address; 0 for none. */
    public int defaultImageResId;
    /** Shown when loading fails; 0 for none. */
    public int failImageResId;
    public boolean cacheInMemory = true;
    /** Downloaded images are kept in the disk cache. */
    public boolean cacheOnDisk = true;
    public boolean fadeIn = true;
    /** Decoded at full resolution, ignoring the requested size. */
    public boolean fullSize;
    /** Scaled to exactly the requested size after decoding. */
    public boolean scaleToSize;
    /** A local file may be a video; its frame is shown then. */
    public boolean isThumbnail;
    /** Shown animated where the platform can (Android 9 and later). */
    public boolean isGif;
    /** An address whose cached image is shown until this one has loaded. */
    public String previewUrl;
    /** The requested size; 0 means the screen size bounds the decoded image. */
    public int width;
    public int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void applyScreenSize() {
        setSize(AppInfo.screenWidth, AppInfo.screenHeight);
    }
}
