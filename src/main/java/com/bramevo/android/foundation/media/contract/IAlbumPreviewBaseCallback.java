package com.bramevo.android.foundation.media.contract;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.foundation.media.model.MediaInfo;

/**
 * Data source for AlbumPreviewBaseAdapter; createPreviewFragment builds the page for video items.
 */
public interface IAlbumPreviewBaseCallback {
    public MediaInfo getMediaInfo(int curIndex);

    public int getMediaCount();

    public BaseFragment createPreviewFragment(String url, String path, int width, int height, long videoTime, boolean isSelected, boolean isShowBottom, boolean isLongImage, boolean isVideo, boolean isEncoded);
}
