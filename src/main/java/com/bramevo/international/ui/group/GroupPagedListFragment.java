package com.bramevo.international.ui.group;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A group screen whose pull-to-refresh list loads page by page: a pull reloads page 1, reaching
 * the end loads the next page. Subclasses request the current page in loadPage(), hand its answer
 * to showPage() and call finishLoading() when the request is over.
 */
abstract class GroupPagedListFragment<T> extends BaseFragment {
    static final int PAGE_SIZE = 20;

    int page = 1;
    final List<T> items = new ArrayList<>();
    RenrenPullToRefreshListView refreshListView;
    /**
     * Shown while the list is empty; null where the screen has none.
     */
    View emptyView;
    private BaseAdapter adapter;

    abstract void loadPage();

    /**
     * Shows the adapter's rows in the list and pages it; returns the inner ListView.
     */
    ListView initList(RenrenPullToRefreshListView listView, BaseAdapter adapter) {
        refreshListView = listView;
        this.adapter = adapter;
        refreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadPage();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadPage();
            }
        });
        ListView innerList = refreshListView.getRefreshableView();
        innerList.setAdapter(adapter);
        return innerList;
    }

    /**
     * Page 1 replaces the items, a later page adds to them; an empty later page is not counted,
     * so the next load asks for it again.
     */
    void showPage(List<T> pageItems, boolean hasMore) {
        if (page == 1) {
            items.clear();
        }
        if (pageItems != null && !pageItems.isEmpty()) {
            items.addAll(pageItems);
        } else if (page > 1) {
            page--;
        }
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (hasMore) {
            refreshListView.showAutoLoadMore();
        } else {
            refreshListView.hideAutoLoadMore();
        }
    }

    void finishLoading() {
        refreshListView.onRefreshComplete();
        refreshListView.onLoadMoreComplete();
    }
}
