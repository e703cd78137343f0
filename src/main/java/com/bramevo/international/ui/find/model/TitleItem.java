/*
 * Header entry that passes 1 and 4 to MultiBaseItem. titleText is an int, not a String.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class TitleItem extends MultiBaseItem {
    public static final int SUB_TYPE_DISTANCE = 1;
    public static final int SUB_TYPE_RECOMMEND = 2;
    public static final int SUB_TYPE_REGISTER = 0;
    public boolean isShowMore;
    /**
     * Takes one of SUB_TYPE_REGISTER 0, SUB_TYPE_DISTANCE 1 or SUB_TYPE_RECOMMEND 2, and defaults
     * to 0, the register value.
     */
    public int subType;
    public int textColor;
    public int textSize;
    public int titleText;

    public TitleItem() {
        super(1, 4);
    }
}
