package com.bramevo.international.emoticon.manager;

import com.bramevo.international.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The emotion table: each emoji the app has a picture for (drawables named emoji_ios_<hex code
 * point>) mapped from its text to the drawable.
 */
public class EmotionManager {

    private static final String PREFIX = "emoji_ios_";
    private static final Map<String, Integer> emotions = new HashMap<String, Integer>();

    /** Builds the table; does nothing when it is already built. */
    public static synchronized void init() {
        if (!emotions.isEmpty()) {
            return;
        }
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith(PREFIX)) {
                try {
                    int codePoint = Integer.parseInt(field.getName().substring(PREFIX.length()), 16);
                    emotions.put(new String(Character.toChars(codePoint)), field.getInt(null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Takes one emotion out of the table (a web page removed it), until the table is rebuilt. */
    public static synchronized void removeEmotion(String code) {
        emotions.remove(code);
    }

    /** Drops the table (on logout); it is built again on the next use. */
    public static synchronized void clear() {
        emotions.clear();
    }

    /** Emoji text to drawable resource id. */
    public static synchronized Map<String, Integer> getEmotions() {
        init();
        return new HashMap<String, Integer>(emotions);
    }
}
