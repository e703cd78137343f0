package com.bramevo.android.similarity.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.similarity.utils.DensityUtils;

/**
 * Pull-to-refresh ListView with a load-more footer. A pull down calls
 * OnPullDownListener.onRefresh; while the footer is shown, reaching the last row (or tapping the
 * footer) calls onLoadMore once, until onLoadMoreComplete.
 */
public class RenrenPullToRefreshListView extends PullToRefreshBase<ListView> {

    public interface OnPullDownListener {
        void onRefresh();

        void onLoadMore();
    }

    private TextView footerView;
    private OnPullDownListener onPullDownListener;
    private AbsListView.OnScrollListener onScrollListener;
    private boolean autoLoadMore;
    private boolean loadingMore;
    private boolean firstScrollSeen;

    public RenrenPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (onPullDownListener != null) {
                    onPullDownListener.onRefresh();
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        // The list's first row is an empty header, where the original list kept its pull header:
        // the screens count it when they turn a tapped position into an item.
        listView.addHeaderView(new View(context), null, false);
        int padding = DensityUtils.dip2px(context, 12);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
                if (onScrollListener != null) {
                    if (ignoreFirstScroll && !firstScrollSeen) {
                        firstScrollSeen = true;
                        return;
                    }
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return listView;
    }

    private void loadMore() {
        if (autoLoadMore && !loadingMore && !isRefreshing() && onPullDownListener != null) {
            loadingMore = true;
            setFooterText(PullToRefreshHelper.refreshingLabel);
            onPullDownListener.onLoadMore();
        }
    }

    private void setFooterText(int resId) {
        if (resId != 0) {
            footerView.setText(resId);
        }
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        onPullDownListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
        firstScrollSeen = false;
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    /** There is more to load: shows the footer and loads on reaching the end. */
    public void showAutoLoadMore() {
        autoLoadMore = true;
        setFooterText(loadingMore ? PullToRefreshHelper.refreshingLabel : PullToRefreshHelper.loadMoreLabel);
        footerView.setVisibility(View.VISIBLE);
    }

    /** Nothing more to load: the footer says so under a non-empty list, and is hidden otherwise. */
    public void hideAutoLoadMore() {
        autoLoadMore = false;
        setFooterText(PullToRefreshHelper.noMoreLabel);
        ListView listView = getRefreshableView();
        int rows = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        footerView.setVisibility(rows > 0 ? View.VISIBLE : View.GONE);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        if (autoLoadMore) {
            setFooterText(PullToRefreshHelper.loadMoreLabel);
        }
    }

    /** Puts header and footer back to their idle state. */
    public void resetRefreshState() {
        onLoadMoreComplete();
        onRefreshComplete();
    }
}
