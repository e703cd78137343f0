package com.bramevo.international.ui.user.model;

/**
 * One item of the profile's share and action sheet: its label and icon.
 */
public class SharedEntity {
    public String title;
    private int resId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
