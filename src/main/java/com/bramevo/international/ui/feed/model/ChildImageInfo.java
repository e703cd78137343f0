/*
 * Holds one media item's details as public mutable fields: file paths, size, ids, dimensions, a
 * media type code, a selection flag and an index. Nothing is checked on assignment.
 */
package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class ChildImageInfo {

    private static final long serialVersionUID = 1L;

    public String mPid;
    public String mImagePath;
    public String mVideoPath;
    public long mVideoTime;
    public long mSize;
    public long mId;
    public boolean mSelect;
    public int width;
    public int height;
    public int media_type;
    public int realIndex;
}
