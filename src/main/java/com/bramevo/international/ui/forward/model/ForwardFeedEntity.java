package com.bramevo.international.ui.forward.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A post as a card in a chat message: its id, author, first picture or video cover and text.
 */
@NotProguard
public class ForwardFeedEntity {
    public String feed_id;
    public String feed_profile_avatar;
    public int feed_profile_avatar_v;
    public String feed_profile_nickName;
    public String feed_img_url;
    public int feed_img_num;
    public int feed_img_width;
    public int feed_img_height;
    public String feed_text;
    public String feed_area;
    public long feed_time;
    public int feed_is_video;
    public String feed_video_cover_url;
}
