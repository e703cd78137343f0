package com.bramevo.android.similarity.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * A list scroll listener that reports how far the content moved, in pixels, since the last
 * report: positive when it moves down (towards the list's top), negative when it moves up.
 */
public class OnDistanceScrollListener implements AbsListView.OnScrollListener {

    public interface ScrollDistanceListener {
        /**
         * @param deltaY   movement since the last report
         * @param distance movement summed since the listener was set
         */
        void onScrollDistance(int deltaY, int distance);
    }

    private ScrollDistanceListener scrollDistanceListener;
    private int lastFirstPosition = -1;
    private int lastFirstTop;
    private int lastFirstHeight;
    private int distance;

    public void setScrollDistanceListener(ScrollDistanceListener listener) {
        scrollDistanceListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        int top = first.getTop();
        int height = first.getHeight();
        if (lastFirstPosition >= 0) {
            int delta;
            if (firstVisibleItem == lastFirstPosition) {
                delta = top - lastFirstTop;
            } else if (firstVisibleItem > lastFirstPosition) {
                // The old first row has scrolled out above; the new one sat just below it.
                delta = top - (lastFirstTop + lastFirstHeight);
            } else {
                // A row has come in above the old first one.
                delta = (top + height) - lastFirstTop;
            }
            if (delta != 0 && scrollDistanceListener != null) {
                distance += delta;
                scrollDistanceListener.onScrollDistance(delta, distance);
            }
        }
        lastFirstPosition = firstVisibleItem;
        lastFirstTop = top;
        lastFirstHeight = height;
    }
}
