/*
 * Turns topic mentions in text into colored clickable spans via RegExpUtils.highlightTopics. A
 * click opens that topic's details page and sends a topic_approach event labelled by the
 * caller-given type.
 */
package com.bramevo.international.utils;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.similarity.utils.RegExpUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.TopicDetailsFragment;
import com.bramevo.international.ui.user.BuriedPointTool;

public class RegExpUtilsHelper {

    /**
     * @param color 颜色资源值,若为0，则使用默认的biao_msg_link_color
     */
    public static CharSequence applyTopicLinks(final CharSequence input, int color, final int type) {
        return applyTopicLinksExcept(input, null, color, type);
    }

    public static CharSequence applyTopicLinksExcept(final CharSequence input, final String except, int color, final int type) {
        // A color of 0 falls back to biao_msg_link_color; any other value is treated as a color
        // resource id, not a color value.
        int colorResId = color == 0 ? R.color.biao_msg_link_color : color;
        return RegExpUtils.highlightTopics(input, ContextCompat.getColor(AppInfo.getAppContext(), colorResId), new RegExpUtils.TopicClickSpanListener() {
            @Override
            public void onTopicClick(String topicName) {
                // Clicking the excepted topic does nothing, neither navigation nor event; a null
                // or empty except disables this check.
                if (!TextUtils.isEmpty(except) && except.equals(topicName)) return;

                TopicDetailsFragment.showByTopicName(AppInfo.getAppContext(), topicName);

                //话题进入方式
                if (type == 1) {
                    // Types 1 to 4 pick the event label; any other type still opens the topic but
                    // sends no event.
                    BuriedPointTool.getInstance().sendBuriedPoint("topic_approach", "topic<post[timeline]");
                } else if (type == 2) {
                    BuriedPointTool.getInstance().sendBuriedPoint("topic_approach", "topic<post[detail]");
                } else if (type == 3) {
                    BuriedPointTool.getInstance().sendBuriedPoint("topic_approach", "topic<chat[private]");
                } else if (type == 4) {
                    BuriedPointTool.getInstance().sendBuriedPoint("topic_approach", "topic<chat[group]");
                }
            }
        });
    }


}
