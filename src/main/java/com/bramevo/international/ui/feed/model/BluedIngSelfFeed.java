package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;
import java.util.List;

/**
 * One post as the server sends it, with its first comments and likers.
 */
@NotProguard
public class BluedIngSelfFeed implements Serializable {

    private static final long serialVersionUID = 1L;

    public String feed_id;
    public String feed_uid;
    public String feed_content;
    public String feed_timestamp;
    /** Comment count. */
    public String feed_comment;
    /** Like count. */
    public String feed_dig;
    /** "1" when the logged-in user likes the post. */
    public String iliked;
    public String relationship;
    public String user_name;
    public String user_avatar;
    public String note;
    public String vbadge;
    public String live;
    public String distance;
    public String location;
    public String location_lat;
    public String location_lot;
    public String is_videos;
    public String is_url;
    public String feed_content_translated;
    /** "1" translated, "2" translating, "-1" failed. */
    public String feed_content_translated_status;
    public String feed_content_translated_is_show;

    public String[] feed_pics;
    public String[] feed_pics_width;
    public String[] feed_pics_height;
    public String[] feed_videos;
    public String[] feed_videos_width;
    public String[] feed_videos_height;

    public List<FeedComment> comments;
    public List<BluedLiked> liked;
    public FeedShare feed_extras;

    // The user album's copy of a post (AlbumDataManager.copyFeedToFlow) carries these as well.
    public String feed_status;
    public String feed_time;
    public String feed_format_timestamp;
    public String feed_date;
    public String feed_month;
    public String feed_year;
    public String point_state;
    public String date_visible;
    public String oldest_feed;
    public String isJump;
}
