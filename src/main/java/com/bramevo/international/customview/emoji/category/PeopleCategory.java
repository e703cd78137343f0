/*
 * Supplies a fixed, ordered array of Emoji entries for one picker category through the
 * EmojiCategory contract; getEmojis returns the same static array every time, so the order written
 * here is the order callers receive.
 */
package com.bramevo.international.customview.emoji.category;

import android.support.annotation.NonNull;

import com.bramevo.international.R;
import com.bramevo.international.customview.emoji.manager.Emoji;
import com.bramevo.international.customview.emoji.manager.EmojiCategory;

public final class PeopleCategory implements EmojiCategory {

    /**
     * Returns the shared EMOJIS array itself rather than a copy, so a caller that writes into the
     * returned array changes it for every later caller and for direct users of EMOJIS.
     */
    @Override
    @NonNull
    public Emoji[] getEmojis() {
        return EMOJIS;
    }

    /**
     * Each entry pairs a hex value with a drawable resource whose name ends in the same hex digits
     * in lower case, so a new entry needs a matching drawable in R or it will not compile. The
     * final modifier fixes only the reference, not the elements.
     */
    public static final Emoji[] EMOJIS = new Emoji[] {
            new Emoji(0x1F600, R.drawable.emoji_ios_1f600),
            new Emoji(0x1F603, R.drawable.emoji_ios_1f603),
            new Emoji(0x1F604, R.drawable.emoji_ios_1f604),
            new Emoji(0x1F601, R.drawable.emoji_ios_1f601),
            new Emoji(0x1F606, R.drawable.emoji_ios_1f606),
            new Emoji(0x1F605, R.drawable.emoji_ios_1f605),
            new Emoji(0x1F602, R.drawable.emoji_ios_1f602),
            new Emoji(0x1F923, R.drawable.emoji_ios_1f923),
            new Emoji(0x263A, R.drawable.emoji_ios_263a),
            new Emoji(0x1F60A, R.drawable.emoji_ios_1f60a),
            new Emoji(0x1F607, R.drawable.emoji_ios_1f607),
            new Emoji(0x1F642, R.drawable.emoji_ios_1f642),
            new Emoji(0x1F643, R.drawable.emoji_ios_1f643),
            new Emoji(0x1F609, R.drawable.emoji_ios_1f609),
            new Emoji(0x1F60C, R.drawable.emoji_ios_1f60c),
            new Emoji(0x1F60D, R.drawable.emoji_ios_1f60d),
            new Emoji(0x1F618, R.drawable.emoji_ios_1f618),
            new Emoji(0x1F617, R.drawable.emoji_ios_1f617),
            new Emoji(0x1F619, R.drawable.emoji_ios_1f619),
            new Emoji(0x1F61A, R.drawable.emoji_ios_1f61a),
            new Emoji(0x1F60B, R.drawable.emoji_ios_1f60b),
            new Emoji(0x1F61C, R.drawable.emoji_ios_1f61c),
            new Emoji(0x1F61D, R.drawable.emoji_ios_1f61d),
            new Emoji(0x1F61B, R.drawable.emoji_ios_1f61b),
            new Emoji(0x1F911, R.drawable.emoji_ios_1f911),
            new Emoji(0x1F917, R.drawable.emoji_ios_1f917),
            new Emoji(0x1F913, R.drawable.emoji_ios_1f913),
            new Emoji(0x1F60E, R.drawable.emoji_ios_1f60e),
            new Emoji(0x1F921, R.drawable.emoji_ios_1f921),
            new Emoji(0x1F920, R.drawable.emoji_ios_1f920),
            new Emoji(0x1F60F, R.drawable.emoji_ios_1f60f),
            new Emoji(0x1F612, R.drawable.emoji_ios_1f612),
            new Emoji(0x1F61E, R.drawable.emoji_ios_1f61e),
            new Emoji(0x1F614, R.drawable.emoji_ios_1f614),
            new Emoji(0x1F61F, R.drawable.emoji_ios_1f61f)

    };
}
