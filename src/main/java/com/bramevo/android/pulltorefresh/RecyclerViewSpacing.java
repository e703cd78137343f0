/*
 * Adds spacing around RecyclerView items. Linear lists get fixed side and bottom margins, while
 * grid and staggered-grid items split the row width so that every column ends up the same width.
 * Spacing values are given in dp and converted to pixels once in the constructor. getItemOffsets
 * then reads the layout manager and the item's span index on every layout pass.
 */
package com.bramevo.android.pulltorefresh;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.bramevo.android.similarity.utils.DensityUtils;

public class RecyclerViewSpacing extends RecyclerView.ItemDecoration {

    private Context context;

    private int bottomSpacing;

    private int horizontalSpacing;

    /**
     * Signed pixel value added to the outermost insets of each grid row and to the total space
     * shared among the columns.
     */
    private int edgeOffset = 0;

    /**
     * Only ever false in this class, so full-span items get no side insets.
     */
    private boolean includeEdge = false;

    public RecyclerViewSpacing(Context context, int horizontalSpacing, int bottomSpacing, int edgeOffset) {
        super();
        initSpacing(context, horizontalSpacing, bottomSpacing, edgeOffset);
    }

    private void initSpacing(Context context, int horizontalSpacing, int bottomSpacing, int edgeOffset) {
        this.context = context;
        this.bottomSpacing = DensityUtils.dip2px(context, bottomSpacing);
        this.horizontalSpacing = DensityUtils.dip2px(context, horizontalSpacing);
        // The sign is kept apart and only the magnitude is converted, so -4 dp becomes -1 times
        // the pixel value of 4 dp.
        this.edgeOffset = edgeOffset >= 0 ? 1 : -1;
        this.edgeOffset *= DensityUtils.dip2px(this.context, Math.abs(edgeOffset));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int clumCount = 1;
        int span = 1;
        int postion = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            clumCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            span = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).isFullSpan() ? clumCount : 1;
            postion = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else if (layoutManager instanceof GridLayoutManager) {
            clumCount = ((GridLayoutManager) layoutManager).getSpanCount();
            span = ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(postion);
            postion = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else if (layoutManager instanceof LinearLayoutManager) {
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
            outRect.bottom = bottomSpacing;
            return;
        }

        // Full-span items land here, and so do unknown layout managers, where count and span both
        // stay 1.
        if (span == clumCount) {
            outRect.left = includeEdge ? horizontalSpacing + edgeOffset : 0;
            outRect.right = includeEdge ? horizontalSpacing + edgeOffset : 0;
            outRect.bottom = 0;
        } else {
            // With 10 px spacing, 2 columns and no edge offset, totalSpace is 30 and average is
            // 15. Column 0 gets left 10 and right 5, and column 1 gets left 5 and right 10, so
            // each item gives up 15 px and all three gaps are 10.
            int totalSpace = horizontalSpacing * (clumCount + 1) + edgeOffset * 2;
            int average = totalSpace / clumCount;
            outRect.left = horizontalSpacing * (postion + 1) - postion * average + edgeOffset;
            // An item spanning several columns takes the average once per column it covers, minus
            // the inner gaps it spans.
            outRect.right = average * span - outRect.left - horizontalSpacing * (span - 1);
            outRect.bottom = bottomSpacing;
        }
    }

}
