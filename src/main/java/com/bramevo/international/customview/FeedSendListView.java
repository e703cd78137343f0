/*
 * ListView that always measures to the full height of its rows, so it can sit inside a scrolling
 * parent and show every item.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class FeedSendListView extends ListView {

    public FeedSendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedSendListView(Context context) {
        super(context);
    }

    public FeedSendListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the given width spec but replaces the height with a very large AT_MOST limit, so
        // ListView adds up all its rows.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
