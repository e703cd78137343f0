package com.bramevo.android.similarity.utils;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The markup inside posted texts: mentions written as "@(name:Tom,id:xx)" and topics as
 * "#topic#".
 */
public class RegExpUtils {

    private static final Pattern MENTION = Pattern.compile("@\\(name:([^,)]*),id:[A-Za-z0-9]+\\)");
    /** Same form the post editor reads a topic in: '#', the name, then '#' or a space. */
    private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)#?");

    public interface TopicClickSpanListener {
        void onTopicClick(String topicName);
    }

    /** The text as a reader sees it: each mention becomes "@name". */
    public static String toPlainText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return MENTION.matcher(text).replaceAll("@$1");
    }

    /** Colours each topic and makes it clickable; the spans already in the text are kept. */
    public static CharSequence highlightTopics(CharSequence input, final int color, final TopicClickSpanListener listener) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(input);
        Matcher matcher = TOPIC.matcher(input);
        while (matcher.find()) {
            final String topicName = matcher.group(1);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onTopicClick(topicName);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
