/*
 * Gives each grid item the same bottom gap and a left inset that grows with its column. The
 * constructor splits the usable width into a per-column step. getItemOffsets finds the column as
 * the item's layout position modulo the column count and applies a share of that step. Only 2, 3
 * and 4 columns get a left inset; any other count gets just the bottom gap.
 */
package com.bramevo.international.ui.ItemDecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SymmetricalItemDecoration extends RecyclerView.ItemDecoration {

    private int spacingStep;
    private int spanCount;
    private int bottomSpacing;

    /**
     *
     * @param spanCount     列数
     * @param bottomSpacing 底部间距
     * @param widthSize     RecyclerView的可使用间距
     */
    public SymmetricalItemDecoration(int widthSize, int bottomSpacing, int spanCount) {
        this.bottomSpacing = bottomSpacing;
        this.spanCount = spanCount;
        // Integer division, so spanCount must not be zero or this throws ArithmeticException; e.g.
        // widthSize 90 and 3 columns give a step of 30.
        this.spacingStep = widthSize / this.spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom gap is applied to every item, whatever the column count.
        outRect.bottom = bottomSpacing;
        // Position is the layout position, so the column is position modulo spanCount; with 3
        // columns, position 7 falls in the second column (7 % 3 = 1).
        int position=parent.getChildLayoutPosition(view);
        switch (spanCount) {
            case 2:
                if (position % spanCount == 0) {//第一列
                    outRect.left = 0;
                } else if (parent.getChildLayoutPosition(view) % spanCount == 1) {   //第二列
                    // With two columns the second column gets the whole step; e.g. width 100 gives
                    // step 50, so lefts of 0 and 50.
                    outRect.left = spacingStep;
                }
                break;
            case 3:
                if (position % spanCount == 0) {   // 第一列
                    outRect.left = 0;
                } else if (parent.getChildLayoutPosition(view) % spanCount == 1) { //第二列
                    // The left inset rises by half a step per column; e.g. width 90 gives step 30,
                    // so lefts 0, 15 and 30.
                    outRect.left = spacingStep / 2;
                    outRect.right = 0;
                } else if (parent.getChildLayoutPosition(view) % spanCount == 2) { //第3列
                    outRect.left = spacingStep;
                    outRect.right = 0;
                }
                break;
            case 4:
                if (position % spanCount == 0) { // 第一列
                    outRect.left = 0;
                } else if (parent.getChildLayoutPosition(view) % spanCount == 1) {   //第二列
                    // The left inset rises by a third of a step per column; e.g. width 120 gives
                    // step 30, so lefts 0, 10, 20 and 30.
                    outRect.left = spacingStep / 3;
                    outRect.right = 0;
                } else if (parent.getChildLayoutPosition(view) % spanCount == 2) {   //第三列
                    // Multiplying before dividing keeps precision; with step 32 this gives 64 / 3
                    // = 21, whereas 32 / 3 * 2 would give 20.
                    outRect.left = spacingStep * 2 / 3;
                    outRect.right = 0;
                } else if (parent.getChildLayoutPosition(view) % spanCount == 3) {   //第四列
                    outRect.left = spacingStep;
                    outRect.right = 0;
                }
                break;
        }
    }
}
