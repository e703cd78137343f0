package com.bramevo.international.customview.emoji.manager;

/**
 * One emoji of the picker: its Unicode code point and the picture shown for it.
 */
public class Emoji {
    private final int codePoint;
    private final int resource;

    public Emoji(int codePoint, int resource) {
        this.codePoint = codePoint;
        this.resource = resource;
    }

    /**
     * The emoji as text (two chars for code points outside the BMP).
     */
    public String getUnicode() {
        return new String(Character.toChars(codePoint));
    }

    public int getResource() {
        return resource;
    }
}
