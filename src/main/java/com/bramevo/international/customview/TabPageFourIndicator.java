package com.bramevo.international.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab row laid out for four tabs, each a quarter of the width, or for two halves after
 * setTwoTab(true).
 */
public class TabPageFourIndicator extends PagerSlidingTabStrip {

    public TabPageFourIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWeightSum(4);
    }

    public void setTwoTab(boolean twoTabs) {
        setWeightSum(twoTabs ? 2 : 4);
    }
}
