package com.bramevo.international.ui.feed.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.international.R;


/**
 * Topic search results: like the topic list, with the searched word coloured in each name.
 */
public class TopicSearchListAdapter extends TopicListAdapter {

    private String keyword;

    public TopicSearchListAdapter(Context context, IRequestHost requestHost) {
        super(context, requestHost);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected CharSequence topicName(String name) {
        SpannableString text = new SpannableString("#" + name);
        if (keyword != null && keyword.length() > 0) {
            // Compared a character at a time: lowercasing the whole name can change its length
            // (for example "İ"), and the span must stay inside the name.
            int start = -1;
            for (int i = 0; start < 0 && i + keyword.length() <= text.length(); i++) {
                if (text.toString().regionMatches(true, i, keyword, 0, keyword.length())) {
                    start = i;
                }
            }
            if (start >= 0) {
                text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_blue)),
                        start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
