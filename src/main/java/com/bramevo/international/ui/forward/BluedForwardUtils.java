package com.bramevo.international.ui.forward;

import android.content.Context;
import android.os.Bundle;

import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.ui.forward.model.ForwardFeedEntity;
import com.bramevo.international.ui.msg.MsgChattingFragment;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forwards content into a chat: the user picks one of his conversations (ForwardSelectFragment)
 * and the content is sent there as a message of the matching type; its details travel in the
 * message's extra (JSON).
 */
public class BluedForwardUtils {

    public static final short MSG_TYPE_VIDEO = 5;
    // Cards of a profile, a post and a web page.
    public static final short MSG_TYPE_PROFILE = 30;
    public static final short MSG_TYPE_FEED = 31;
    public static final short MSG_TYPE_WEB_PAGE = 32;

    private static final BluedForwardUtils instance = new BluedForwardUtils();

    public static BluedForwardUtils getInstance() {
        return instance;
    }

    /**
     * Lets the user choose the chat that receives a message of msgType with this content and
     * extra (JSON, or empty).
     */
    public void forward(Context context, short msgType, String content, String extra) {
        Bundle args = new Bundle();
        args.putShort(ForwardSelectFragment.ARG_MSG_TYPE, msgType);
        args.putString(ForwardSelectFragment.ARG_CONTENT, content);
        args.putString(ForwardSelectFragment.ARG_EXTRA, extra);
        TerminalActivity.showFragment(context, ForwardSelectFragment.class, args);
    }

    /** An image by its address or local path. */
    public void forwardImage(Context context, String imageUrl) {
        forward(context, MsgChattingFragment.MSG_TYPE_IMAGE, imageUrl, "");
    }

    public void forwardImageWithSize(Context context, String imageUrl, int width, int height) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("width", width);
        extra.put("height", height);
        forward(context, MsgChattingFragment.MSG_TYPE_IMAGE, imageUrl, new Gson().toJson(extra));
    }

    public void forwardVideo(Context context, String videoUrl, String previewUrl, int width, int height, long size) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("preview", previewUrl);
        extra.put("width", width);
        extra.put("height", height);
        extra.put("size", size);
        forward(context, MSG_TYPE_VIDEO, videoUrl, new Gson().toJson(extra));
    }

    /** A user's card; the message text is his name. */
    public void forwardProfile(Context context, String uid, String avatar, String name, String age,
                               String height, String weight, String description) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("uid", uid);
        extra.put("avatar", avatar);
        extra.put("name", name);
        extra.put("age", age);
        extra.put("height", height);
        extra.put("weight", weight);
        extra.put("description", description);
        forward(context, MSG_TYPE_PROFILE, name, new Gson().toJson(extra));
    }

    /** A post's card; the message text is the post's text. */
    public void forwardFeed(Context context, ForwardFeedEntity feed) {
        forward(context, MSG_TYPE_FEED, feed.feed_text, new Gson().toJson(feed));
    }

    /** A web page's card; the message text is its address. */
    public void forwardWebPage(Context context, String url, String domain, String imageUrl, String title,
                               String description) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("url", url);
        extra.put("domain", domain);
        extra.put("image", imageUrl);
        extra.put("title", title);
        extra.put("description", description);
        forward(context, MSG_TYPE_WEB_PAGE, url, new Gson().toJson(extra));
    }
}
