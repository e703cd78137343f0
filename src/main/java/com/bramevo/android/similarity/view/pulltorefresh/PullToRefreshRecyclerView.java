/*
 * Supplies a RecyclerView as the view that PullToRefreshBase pulls, with a scroll listener that
 * turns scrolling to the bottom into the base's onReachEnd. The base then decides whether that
 * leads to a request for more rows.
 */
package com.bramevo.android.similarity.view.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a RecyclerView. Scrolling to the end calls
 * OnRefreshListener2.onPullUpToRefresh when such a listener is set.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // A positive dy means the list moved down, and canScrollVertically(1) is false
                // once the last row is fully shown. onReachEnd asks only while the header state is
                // RESET and no earlier request is still open, until onRefreshComplete.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    onReachEnd();
                }
            }
        });
        return recyclerView;
    }
}
