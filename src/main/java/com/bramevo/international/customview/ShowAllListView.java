/*
 * Makes a ListView grow to the height of all its rows instead of scrolling within a fixed height.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 以 AT_MOST 的最大高度测量，使列表展开并显示全部条目。
 */


public class ShowAllListView extends ListView {


    public ShowAllListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShowAllListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size inside the bits MeasureSpec reserves for size, since its
        // top two bits hold the mode.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
