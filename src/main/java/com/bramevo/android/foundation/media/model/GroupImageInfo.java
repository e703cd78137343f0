package com.bramevo.android.foundation.media.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the album picker's folder popup: its name and its media, newest first. The first
 * item is the folder's cover.
 */
public class GroupImageInfo {
    private final String folderName;
    private final int videoMediaType;
    private final List<MediaInfo> mediaList = new ArrayList<>();

    public GroupImageInfo(String folderName, int videoMediaType) {
        this.folderName = folderName;
        this.videoMediaType = videoMediaType;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    /** The cover. */
    public MediaInfo getChildImageInfo() {
        return mediaList.get(0);
    }

    public String getTopImagePath() {
        return getChildImageInfo().imagePath;
    }

    /** The cover is a video, so it is shown by a frame of it. */
    public boolean isVideoMediaType() {
        return getChildImageInfo().media_type == videoMediaType;
    }
}
