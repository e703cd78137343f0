/*
 * Helpers for the message screens. They format a timestamp by how recent it is, copy a file into
 * the session's storage path, and pick notification text for the app language. They also detect a
 * trailing mention marker and replace "@name " occurrences in input text with image spans, so each
 * mention shows as one styled chip. Both span methods collect the map keys and find every literal
 * occurrence in the text. For each match they render a TextView to a bitmap and lay an ImageSpan
 * over it, then pass the builder through emotion-text conversion before setting it on the field.
 * ReportResponse shows a toast when a report request's UI update runs.
 */
package com.bramevo.international.ui.msg.controller.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.R;
import com.bramevo.international.chatroom.ChatRoomEditionHelper;
import com.bramevo.international.ui.msg.model.MsgExtraForTextTypeEntity;
import com.bramevo.international.utils.BiaoCommonUtils;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgCommonUtils {

    private static String TAG = MsgCommonUtils.class.getSimpleName();

    public static String formatMessageTime(Context context , long createdAt) {
        // Today gives a time; yesterday gives the localized "yesterday" string; other days this
        // year give a date without the year; other years give a full date. A timestamp from last
        // Dec 31 seen on Jan 1 therefore shows a full date, not "yesterday", because the year
        // check comes first.
        return CommonMethod.isThisYear(createdAt)
                ? CommonMethod.isToday(createdAt)
                ? CommonMethod.TIME_FORMAT.get().format(new Date(createdAt))
                : CommonMethod.isYesterday(createdAt)
                ? context.getResources().getString(R.string.biao_msg_yesterday)
                : CommonMethod.DATE_FORMAT_THIS_YEAR.get().format(new Date(createdAt))
                : CommonMethod.DATE_FORMAT_FULL.get().format(new Date(createdAt));
    }

    /**
     * localPath only names the target: it is hashed into the session file path. The file is copied
     * from remotePath. The new path is returned only when it is non-empty and the copy succeeds;
     * otherwise remotePath is returned unchanged.
     */
    public static String resolveLocalPath(ChattingModel msg, String localPath, String remotePath) {
        String filePath = remotePath;
        String newfilePath = IMV4Method.buildFileKey(msg.sessionType, msg.sessionId, localPath);
        if (!TextUtils.isEmpty(newfilePath) && AppMethods.copyFile(remotePath, newfilePath)) {
            filePath = newfilePath;
        }
        return filePath;
    }

    /**
     * A null notify gives "". Languages are matched ignoring case, and unlisted languages use the
     * English text. If the chosen text is null or empty, the generic contents field is used
     * instead.
     */
    public static String getLocalizedNotifyContent(MsgExtraForTextTypeEntity.SecureNotify notify) {
        String desc = "";
        if (notify != null) {
            String language = AppMethods.getLanguage();
            if (language.equalsIgnoreCase("zh-cn")) {
                desc = notify.contents_zh;
            } else if (language.equalsIgnoreCase("zh-tw")) {
                desc = notify.contents_zh_tw;
            } else if (language.equalsIgnoreCase("en-us")) {
                desc = notify.contents_en;
            } else if (language.equalsIgnoreCase("ja-jp")) {
                desc = notify.contents_ja;
            } else if (language.equalsIgnoreCase("ko-kr")) {
                desc = notify.contents_ko;
            } else if (language.equalsIgnoreCase("th-th")) {
                desc = notify.contents_th;
            }else {
                desc = notify.contents_en;
            }
            if (StringDealwith.isNullOrEmpty(desc)) {
                desc = notify.contents;
            }
        }
        return desc;
    }

    /**
     * Only the last "@" counts. "@" and "hi @" give true; "a@" and "7@" give false because a
     * letter or digit comes right before it. "a@b" gives false because the "@" is not the last
     * character. index - 1 is in range here since the length is above 1.
     */
    public static boolean endsWithMention(String str) {
        int index = -1;
        if (str.contains("@")) {
            index = str.lastIndexOf("@");
            if (str.length() == 1) {
                return true;
            }

            if (index == str.length() - 1) {
                char beforeChar = str.charAt(index - 1);
                if (BiaoCommonUtils.isDigits(String.valueOf(beforeChar)) || BiaoCommonUtils.isLetters(String.valueOf(beforeChar))) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public static void applyMentionSpans(Context context, EditText tv, int size, int color, String str, Map<String, String> map) {
        // A null or empty map leaves the field untouched. Only the map keys are used; its values
        // are never read.
        if (map != null && map.size() != 0) {
            List<String> list = new ArrayList<>();
            Set<String> keSet = map.keySet();
            for (String string : keSet) {
                list.add(string);
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            Bitmap bitmap = null;
            ImageSpan imageSpan = null;

            for (int i = 0; i < list.size(); i++) {
                // The trailing space is part of the match, so "@Tom " is replaced but "@Tom" at
                // the very end of the text is not.
                String name = "@" + list.get(i) + " ";
                if (str.contains(name)) {
                    // Quoting makes names containing characters such as "." or "(" match
                    // literally.
                    Pattern p = Pattern.compile(Pattern.quote(name));
                    Matcher m = p.matcher(str);
                    while (m.find()) {
                        // A new view is rendered for every occurrence. Measuring with UNSPECIFIED
                        // specs gives the label its natural size before it is drawn to the cache
                        // bitmap.
                        TextView text_view = new TextView(context);
                        text_view.setText(name);
                        text_view.setTextSize(size);
                        text_view.setTextColor(color);
                        text_view.setDrawingCacheEnabled(true);
                        text_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        text_view.layout(0, 0, text_view.getMeasuredWidth(),
                                text_view.getMeasuredHeight());
                        bitmap = text_view.getDrawingCache();
                        imageSpan = new ImageSpan(context, bitmap);
                        // The span covers exactly the matched characters: in "hi @Tom x" it runs
                        // from index 3 to 8.
                        builder.setSpan(imageSpan, m.start(), m.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // The text size is passed in pixels, truncated to an int.
            tv.setText(BluedCommonUtils.emotionText(builder, (int) tv.getTextSize(), 0));
        }
    }

    public static void applyMentionSpansWithNicknames(Context context, EditText et, int size, int color,
                                                      String str, Map<String, String> map) {
        if (map != null && map.size() != 0) {
            List<String> list = new ArrayList<>();
            Set<String> keSet = map.keySet();
            for (String string : keSet) {
                list.add(string);
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            Bitmap bitmap = null;
            ImageSpan imageSpan = null;

            for (int i = 0; i < list.size(); i++) {
                String name = "@" + list.get(i) + " ";
                if (str.contains(name)) {
                    Pattern p = Pattern.compile(Pattern.quote(name));
                    Matcher m = p.matcher(str);
                    while (m.find()) {
                        TextView text_view = new TextView(context);
                        String nameEdit = ChatRoomEditionHelper.maskName(list.get(i));
                        text_view.setText("@" + nameEdit + " ");
                        text_view.setTextSize(size);
                        text_view.setTextColor(color);
                        text_view.setDrawingCacheEnabled(true);
                        text_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        text_view.layout(0, 0, text_view.getMeasuredWidth(),
                                text_view.getMeasuredHeight());
                        bitmap = text_view.getDrawingCache();
                        imageSpan = new ImageSpan(context, bitmap);
                        // Logs each rendered label at error level under the tag "edittext".
                        LogUtils.errorTagged("edittext", "name = " + text_view.getText().toString());

                        builder.setSpan(imageSpan, m.start(), m.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            et.setText(BluedCommonUtils.emotionText(builder,
                    (int) et.getTextSize(), 0));
        }
    }

    static final class ReportResponse extends BluedUIHttpResponse {
        @Override
        protected void onUIUpdate(BluedEntity bluedEntity) {
            // The toast is shown whatever the entity contains.
            AppMethods.showToast(R.string.biao_report_ok);
        }
    }
}
