/*
 * Holds an album selection: the chosen media in insertion order plus a current position. addMedia
 * and removeMedia check containsMedia first. Because MediaInfo does not override equals,
 * membership means the same object, so two MediaInfo instances with an identical path are both
 * added.
 */
package com.bramevo.android.foundation.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumSelectInfo implements Serializable {
    // 当前选中项
    private int position;

    // 用户存放媒体的数据
    private List<MediaInfo> mediaList;

    public AlbumSelectInfo() {
        mediaList = new ArrayList<>();
    }

    /**
     * position is overwritten, while the other's entries are appended after any already held
     * rather than replacing them.
     */
    public void copyFrom(AlbumSelectInfo userInfo) {
        if (userInfo != null) {
            this.position = userInfo.position;
            this.mediaList.addAll(userInfo.mediaList);
        }
    }

    public void reset() {
        clearMediaList();
        position = 0;
    }

    public void clearMediaList() {
        if (mediaList != null) {
            mediaList.clear();
        }
    }

    /**
     * Returns the live internal list, so changes made by callers alter this selection.
     */
    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    public int getMediaCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    /**
     * Refills the existing list instead of replacing it, so a list obtained earlier from
     * getMediaList sees the new contents.
     */
    public void setMediaList(List<MediaInfo> mediaInfos) {
        this.mediaList.clear();
        this.mediaList.addAll(mediaInfos);
    }

    public boolean containsMedia(MediaInfo mediaInfo) {
        return mediaList != null ? mediaList.contains(mediaInfo) : false;
    }

    public void addMedia(MediaInfo mediaInfo) {
        if (!containsMedia(mediaInfo)) {
            if (mediaList != null) {
                mediaList.add(mediaInfo);
            }
        }
    }

    public void removeMedia(MediaInfo mediaInfo) {
        if (containsMedia(mediaInfo)) {
            if (mediaList != null) {
                mediaList.remove(mediaInfo);
            }
        }

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
