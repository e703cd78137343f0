package com.bramevo.international.customview.emoji.manager;

/**
 * A group of emoji shown together in the picker.
 */
public interface EmojiCategory {
    Emoji[] getEmojis();
}
