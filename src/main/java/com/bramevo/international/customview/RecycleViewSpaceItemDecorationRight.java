package com.bramevo.international.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given pixels to the right of every item.
 */
public class RecycleViewSpaceItemDecorationRight extends RecyclerView.ItemDecoration {

    private final int space;

    public RecycleViewSpaceItemDecorationRight(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = space;
    }
}
