package com.bramevo.android.foundation.media.utils;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.RecyclingImageView;
import com.bramevo.android.foundation.media.model.MediaInfo;

/**
 * Shows the thumbnail of a local photo or video (a frame of it) in an image view.
 */
public class ThumbLoader {
    private static final ThumbLoader instance = new ThumbLoader();

    public static ThumbLoader getInstance() {
        return instance;
    }

    /** options.isThumbnail lets the image loader make a video's frame. */
    public void loadThumb(MediaInfo info, RecyclingImageView view, LoadOptions options) {
        view.loadImage(RecyclingUtils.Scheme.FILE.wrap(info.imagePath), options, null);
    }
}
