/*
 * Holds an image's width and height in private fields behind plain getters and setters; both stay
 * 0 until a setter runs.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class MsgChattingImageModel {

    /**
     * w
     */
    private int pic_width;

    /**
     * h
     */
    private int pic_height;

    public int getPicWidth() {
        return pic_width;
    }

    public void setPicWidth(int picWidth) {
        this.pic_width = picWidth;
    }

    public int getPicHeight() {
        return pic_height;
    }

    public void setPicHeight(int picHeight) {
        this.pic_height = picHeight;
    }

}
