package com.bramevo.international.ui.setting.model;

/**
 * One launcher icon choice: its picture, whether it is picked, and the launcher alias it enables.
 */
public class BluedIcon {
    private final int iconResourceId;
    private boolean checked;
    private final String launcherName;

    public BluedIcon(int iconResourceId, boolean checked, String launcherName) {
        this.iconResourceId = iconResourceId;
        this.checked = checked;
        this.launcherName = launcherName;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getLauncherName() {
        return launcherName;
    }

    /**
     * Each icon takes one cell of the grid.
     */
    public int getSpanSize() {
        return 1;
    }
}
