package com.bramevo.international.ui.msg.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.emoticon.manager.EmotionManager;

import java.util.Map;

/**
 * Shows emoji in text as the app's own pictures.
 */
public class Emotion {

    /** Makes sure the emotion table is loaded for the screen that shows emotions. */
    public Emotion(Context context) {
        EmotionManager.init();
    }

    /**
     * The text with every emoji that has a picture replaced by that picture, drawn textSize pixels
     * square and moved down by offset pixels.
     */
    public static CharSequence replaceWithEmotionSpans(CharSequence source, int textSize, int offset) {
        Map<String, Integer> emotions = EmotionManager.getEmotions();
        SpannableString text = new SpannableString(source);
        String plain = source.toString();
        for (int i = 0; i < plain.length(); ) {
            int codePoint = plain.codePointAt(i);
            int length = Character.charCount(codePoint);
            Integer resId = emotions.get(plain.substring(i, i + length));
            if (resId != null) {
                Drawable drawable = AppInfo.getAppContext().getResources().getDrawable(resId);
                drawable.setBounds(0, offset, textSize, textSize + offset);
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
        return text;
    }
}
