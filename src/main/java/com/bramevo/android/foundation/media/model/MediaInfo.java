/*
 * Serializable record of one media item whose public fields callers read and write directly. The
 * one-argument constructor fills imagePath, not path, and equals is not overridden, so list
 * lookups compare identity.
 */
package com.bramevo.android.foundation.media.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

/**
 * 媒体信息类
 */
@NotProguard
public class MediaInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public int media_type; // 媒体的类型
    public long id; // 媒体ID
    public String title; // 媒体标题
    public String path; // 媒体地址
    public long size; // 媒体大小
    public long videoTime; // 视频时长
    public int mime_type; // 媒体MIME类型
    public int width; // 媒体宽度
    public int height; // 媒体高度
    public String imagePath; // 图片地址
    public boolean mTakePhoto;
    // 存储是否被选择的状态
    public boolean isSelected;

    public MediaInfo() {
    }

    public MediaInfo(String path) {
        this.imagePath = path;
    }

}
