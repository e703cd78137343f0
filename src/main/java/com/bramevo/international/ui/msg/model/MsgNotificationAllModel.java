/*
 * One row of the notification list: the outer type picks the kind of notification, and info
 * carries the actor, the related feed and read-state fields. The list presenter removes rows whose
 * outer type is 0, 2 or 4, so of the constants below only NOTIFI_TYPE_ATTENTION can reach the
 * list.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

@NotProguard
public class MsgNotificationAllModel {
    public static final int NOTIFI_TYPE_FEED_COMMENT = 0;// feed 评论
    public static final int NOTIFI_TYPE_FEED_LIKE = 2;  // feed 喜欢
    public static final int NOTIFI_TYPE_ATTENTION = 3;  // 关注
    public static final int NOTIFI_TYPE_FEED_AT = 4;    // feed @
    public InfoBean info;
    /**
     * The value the presenter filters on; it is separate from InfoBean.type.
     */
    public int type;

    @NotProguard
    public static class InfoBean {

        /**
         * Replaced by the first user's relationship in a follow or unfollow reply.
         */
        public String relationship;
        public String avatar;
        public String content;
        public String vbadge;
        public String name;

        public String uid;
        public String live;

        public int id;
        public int comment_id;
        public String feed_id;
        public int feed_uid;
        public String is_videos;
        public int anchor;
        public String feed_content;
        public List<String> feed_pics;
        public List<String> feed_videos;

        public long timestamp;
        public int has_read;
        public int other_num;
        public List<String> names;
        public List<Integer> uids;
        public int is_new;
        public int type;

        public String note;
        public int is_ads; // 是否广告
    }
}
