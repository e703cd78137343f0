/*
 * Mutable cache entry pairing a video URL and full-screen flag with a duration; PLVideoManager
 * matches on the first two fields and overwrites mDuration in place.
 */
package com.bramevo.android.foundation.media.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * Video 信息
 */
@NotProguard
public class VideoInfo {
    // 视频播放地址
    public String mVideoUrl;
    // 全屏
    public boolean mFullScreen;
    // 视频时长
    public long mDuration;

    public VideoInfo(String videoUrl, boolean fullScreen, long duration) {
        this.mVideoUrl = videoUrl;
        this.mFullScreen = fullScreen;
        this.mDuration = duration;
    }
}
