package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.android.similarity.http.parser.BluedEntityBaseExtra;

import java.io.Serializable;
import java.util.List;

/**
 * /Blued瀑布流实体类
 */
@NotProguard
public class BluedIngWaterfallFeed extends BluedEntityBaseExtra implements Serializable {

    /**
     * Keep this id unchanged only while the serialized fields stay compatible. Otherwise older
     * saved copies may load with mismatched fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * feed_id  string 时间线id
     * feed_uid string 用户uid
     * feed_timestamp	string 时间线发布的时间
     * feed_pic	array 时间线发布的图片
     * feed_pics_width	array 图片宽
     * feed_pics_height	array 图片高
     * feed_videos	array 视频地址
     * feed_videos_width	array 视频宽
     * feed_videos_height	array 视频高
     * distance	string 距离
     * feed_is_voice	int 是否是语音
     */

    public String feed_id;
    public String feed_uid;

    /**
     * Picture and video sizes arrive as string arrays held apart from the URLs. Parse them before
     * doing size math.
     */
    public String[] feed_pic;
    public String[] feed_pics_width;
    public String[] feed_pics_height;
    public String[] feed_videos;
    public String[] feed_videos_width;
    public String[] feed_videos_height;

    public int feed_dig;
    public int has_more_pic;
    public String feed_timestamp;

    /**
     * Listed as int in the notes but held as a String.
     */
    public String feed_is_voice;
    public String distance;
    public List<BluedLiked> liked;
}
