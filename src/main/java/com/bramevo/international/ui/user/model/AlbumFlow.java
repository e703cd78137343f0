package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;

/**
 * One tile of a user's album: a post's photo or video (isFeed 1) or an album photo.
 */
@NotProguard
public class AlbumFlow extends BluedIngSelfFeed {
    /** Whether the album is the viewer's own. */
    public boolean isSelf;
    public int isFeed;
    /** 0 locked to the viewer. */
    public int album_status;
    public int album_pics_num;
    public String album_pic;
    public String pid;
}
