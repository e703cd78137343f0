/*
 * Caches video durations per URL and full-screen flag for the whole process. Both methods are
 * static synchronized, so a lookup or save finishes before another starts, and entries are never
 * removed.
 */
package com.bramevo.android.foundation.media.manager;

import android.text.TextUtils;

import com.bramevo.android.foundation.media.model.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PLVideoManager {
    // 缓存视频的时长
    private static List<VideoInfo> videoCache = Collections.synchronizedList(new ArrayList<VideoInfo>());

    /**
     * Returns 0 when no entry matches, so a stored duration of 0 and a missing entry look the
     * same.
     */
    public static synchronized long getDuration(String videoUrl, boolean fullScreen) {
        long duration = 0;
        for (VideoInfo info : videoCache) {
            // TextUtils.equals treats two null URLs as equal, so a null URL works as a key.
            if (TextUtils.equals(videoUrl, info.mVideoUrl) && info.mFullScreen == fullScreen) {
                duration = info.mDuration;
                break;
            }
        }
        return duration;
    }

    public static synchronized void saveDuration(String videoUrl, boolean fullScreen, long duration) {
        boolean find = false;
        for (VideoInfo info : videoCache) {
            if (TextUtils.equals(videoUrl, info.mVideoUrl) && info.mFullScreen == fullScreen) {
                info.mDuration = duration;
                find = true;
                break;
            }
        }

        // Only a new key appends; saving twice for the same URL and flag overwrites the first
        // entry.
        if (!find) {
            videoCache.add(new VideoInfo(videoUrl, fullScreen, duration));
        }
    }
}
