/*
 * Declares controls for a media player view: setData takes source URIs, a size, a start position,
 * load options and click and long-click listeners; the other methods start, pause, stop or release
 * playback, report playing state or set flags.
 */
package com.bramevo.android.foundation.media.contract;

import android.view.View;

import com.bramevo.android.core.imagecache.LoadOptions;

public interface PLViewInterface {
    public void setShowVideoSize(boolean show);

    public void setData(String[] uris, int width, int height, long seek, LoadOptions options, View.OnClickListener cancel, View.OnLongClickListener onLong);

    public void play();

    public void stop();

    public void release();

    public void pause();

    public boolean isPlaying();

    public void setMute(boolean isMute);

    public void setPauseDrop(boolean flag);

    public void setOnlyWifiPlay(boolean onlyWifiPlay);

    public void setAutoPlay(boolean autoPlay);
}
