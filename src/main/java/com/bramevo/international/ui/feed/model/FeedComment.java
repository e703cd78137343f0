/*
 * A plain serializable holder with no logic: every field is a public String, so ids, timestamps
 * and flags such as is_reply arrive as text, and whoever reads them compares or parses them.
 */
package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

/**
 * One comment (or reply) on a post.
 */
@NotProguard
public class FeedComment implements Serializable {

    /**
     * Fixed, so a serialized comment stays readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String comment_id;
    public String comment_uid;
    public String comment_content;
    public String comment_timestamp;
    public String comment_allow_delete;
    public String feed_id;
    public String feed_uid;
    public String user_name;
    public String user_avatar;
    public String note;
    public String vbadge;
    public String live;
    /** "1" when this comment replies to another one. */
    public String is_reply;
    public String reply_name;
    public String comment_content_translated;
    public String comment_content_translated_status;
    public String comment_content_translated_is_show;
}
