package com.bramevo.international.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo grid of the post screen, whose photos are put in order by dragging.
 */
public class NewsFeedDragGridView extends DragGridView {

    public NewsFeedDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
