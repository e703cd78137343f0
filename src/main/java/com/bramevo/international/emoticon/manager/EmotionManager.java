package com.bramevo.international.emoticon.manager;

import com.bramevo.international.customview.emoji.category.PeopleCategory;
import com.bramevo.international.customview.emoji.manager.Emoji;

import java.util.HashMap;
import java.util.Map;

/**
 * The emotion table: each emoji the app has a picture for (the picker's PeopleCategory) mapped
 * from its text to the drawable.
 */
public class EmotionManager {

    private static final Map<String, Integer> emotions = new HashMap<String, Integer>();

    /** Builds the table; does nothing when it is already built. */
    public static synchronized void init() {
        if (!emotions.isEmpty()) {
            return;
        }
        for (Emoji emoji : PeopleCategory.EMOJIS) {
            emotions.put(emoji.getUnicode(), emoji.getResource());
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
