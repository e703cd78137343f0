/*
 * Shows the logged-in user's blacklist as a pull-to-refresh list that is fetched page by page, 20
 * entries per request, using an offset. Pulling down resets pageIndex to 1, while load-more
 * increments it before calling loadData. The shared httpResponse callback then replaces or appends
 * the adapter rows depending on that pageIndex, and it moves pageIndex back when a later page
 * fails or comes back empty. The fragment registers with the blacklist observer when its view is
 * first built and unregisters in onDestroy. Each change notification from the observer reloads the
 * list from the first page.
 */
package com.bramevo.international.ui.setting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.observer.BlackListDataObserver;
import com.bramevo.international.ui.setting.adapter.BlackListAdapter;
import com.bramevo.international.ui.setting.model.BluedBlackList;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class BlacklistFragment extends BaseFragment implements View.OnClickListener, BlackListDataObserver.IBlackListDataObserver, SlideResultListener {
    private RenrenPullToRefreshListView pullToRefreshListView;
    private BlackListAdapter adapter;
    private ListView listView;
    private View rootView;
    private LinearLayout noDataView;
    private TextView titleLeft;
    private TextView titleRight;

    /**
     * One-based page number, where page 1 means offset 0; it is changed before a request is sent
     * and moved back when a later page fails or returns nothing.
     */
    private int pageIndex;
    /**
     * Holds the same rows as the adapter, and handleEntity uses it to decide between the no-data
     * view and the list.
     */
    private List<BluedBlackList> blackList;
    private Context activity;

    /**
     * Page size and offset step: page 3 starts at offset 20 × 2 = 40.
     */
    private int pageSize = 20;
    /**
     * Set from each response, and forced back to true whenever a first-page load starts.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // The view is inflated and the observer registered only on the first call, so a reused
        // view is never registered a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_black_list, container, false);
            initViews();
            setupTitle();
            BlackListDataObserver.getInstance().registerObserver(this);
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned for reuse.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes this fragment from the observer singleton so that it no longer receives
        // blacklist changes after destruction.
        BlackListDataObserver.getInstance().unregisterObserver(this);
        super.onDestroy();
        if (adapter != null) {
            adapter.dismissLoadingDialog();
        }
    }

    @Override
    public void onSlideResult(final int pos) {
        // The slide callback can arrive before initViews has run, and in that case there is no
        // list to scroll.
        if (listView == null) {
            return;
        }
        postIfActive(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFromTop(pos + 1, 0, 300);
            }
        });
    }

    private void setupTitle() {
        TextView title = (TextView) rootView.findViewById(R.id.ctt_center);
        title.setText(R.string.my_black_list);
    }

    private void initViews() {
        titleLeft = (TextView) rootView.findViewById(R.id.ctt_left);
        titleLeft.setOnClickListener(this);
        titleRight = (TextView) rootView.findViewById(R.id.ctt_right);
        // INVISIBLE hides the right title slot but keeps its space, which keeps the centre title
        // in place.
        titleRight.setVisibility(View.INVISIBLE);

        noDataView = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
        pullToRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        pullToRefreshListView.setRefreshEnabled(true);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        // The 100 ms delay makes the refresh start after initViews has finished, including the
        // pull listener set below.
        pullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.setRefreshing();
            }
        }, 100);

        adapter = new BlackListAdapter(activity, fragmentActive);
        adapter.setSlideResultListener(this);
        listView.setAdapter(adapter);

        pullToRefreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts at the first page, which makes the response replace
                // the rows rather than append them.
                pageIndex = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; the response handler or onHandleError
                // moves it back if that page yields nothing.
                pageIndex++;
                loadData(false);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
        }
    }

    /**
     * isReLoad forces a full reload from the first page, whatever page is current.
     */
    private void loadData(boolean isReLoad) {
        if (isReLoad) {
            pageIndex = 1;
        }
        // Resetting hasMore here stops an earlier end-of-list from blocking a fresh first-page
        // load.
        if (pageIndex == 1) {
            hasMore = true;
        }
        // Example: page 3 reported no more rows, so load-more raises pageIndex to 4; this branch
        // restores 3, shows a toast and stops both indicators without sending a request.
        if (!hasMore && pageIndex != 1) {
            pageIndex--;
            AppMethods.showToast(activity.getResources().getString(R.string.common_nomore_data));
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.onLoadMoreComplete();
        } else {
            // The offset is sent as a string: page 1 gives "0" and page 2 gives "20".
            String offset = "0";
            if (pageIndex != 1) {
                offset = (pageSize * (pageIndex - 1)) + "";
            }
            CommonHttpUtils.getBlacklist(activity, httpResponse, UserInfo.getInstance().getLoginResult().getUid(), offset, pageSize + "", fragmentActive);
        }
    }

    @Override
    public void onBlackListDataChanged() {
        // Any change to the blacklist made elsewhere reloads the list from page 1.
        loadData(true);
    }

    /**
     * One handler serves every page, and it reads pageIndex at callback time, so the value set
     * just before the request decides between replacing and appending.
     */
    BluedUIHttpResponse httpResponse = new BluedUIHttpResponse<BluedEntityA<BluedBlackList>>(fragmentActive) {

        @Override
        protected void onUIUpdate(BluedEntityA<BluedBlackList> entity) {
            handleEntity((BluedEntityA) entity);
        }

        protected void handleEntity(BluedEntityA<BluedBlackList> result) {
            // When data is present, the server's more flag decides whether the auto-load footer
            // stays visible.
            if (result.hasData()) {
                if (result.hasMore()) {
                    hasMore = true;
                    pullToRefreshListView.showAutoLoadMore();
                } else {
                    hasMore = false;
                    pullToRefreshListView.hideAutoLoadMore();
                }
                // Page 1 swaps both the adapter rows and the blackList reference, while later
                // pages append to both.
                if (pageIndex == 1) {
                    adapter.replaceItems(result.data);
                    blackList = result.data;
                } else {
                    adapter.appendItems(result.data);
                    blackList.addAll(result.data);
                }
            } else {
                // An empty first page still replaces the rows, so entries from an earlier load are
                // cleared.
                if (pageIndex == 1) {
                    adapter.replaceItems(result.data);
                    blackList = result.data;
                }
                // An empty later page undoes the increment and marks the end of the list.
                if (pageIndex != 1) {
                    pageIndex--;
                    hasMore = false;
                    pullToRefreshListView.hideAutoLoadMore();
                    pullToRefreshListView.onRefreshComplete();
                    pullToRefreshListView.onLoadMoreComplete();
                }
                // The toast appears only when rows are already shown; an empty list shows the
                // no-data view instead.
                if(blackList.size() != 0) {
                    AppMethods.showToast(activity.getResources().getString(R.string.common_nomore_data));
                }
            }

            // The no-data view is visible exactly when blackList is empty after the update.
            if (blackList.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onHandleError(int errorCode, String errorMessage, String jsonMessage) {
            // On failure a later page is moved back so the next load-more retries the same page;
            // page 1 stays at 1.
            if (pageIndex != 1) {
                pageIndex--;
            }
            return super.onHandleError(errorCode, errorMessage, jsonMessage);
        }

        @Override
        public void onUIFinish() {
            super.onUIFinish();
            // Both the refresh and the load-more indicators are stopped when the request finishes.
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.onLoadMoreComplete();
        }
    };
}
