/*
 * Shows a paged, pull-to-refresh list of the fans of the user whose uid is in the arguments, with
 * an empty-state view laid over the list. Pull-down sets page to 1 and load-more increments it.
 * Both then call loadData, which requests that page through CommonHttpUtils.getMyFansList with
 * httpResponse as the callback. The callback replaces the adapter's users for page 1 and appends
 * them for later pages. It also updates hasMore, and steps page back when a later page fails or
 * comes back empty, so the next load-more asks for that page again.
 */
package com.bramevo.international.ui.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.bramevo.international.ui.find.adapter.RecommendListAdapter;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.utils.LogUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class FansFragment extends BaseFragment {
    public static String uidKey = "uid";
    private View rootView;
    private Context context;
    private LayoutInflater inflater;
    private RecommendListAdapter adapter;
    private RenrenPullToRefreshListView refreshListView;
    private ListView         listView;
    private View noDataView;
    /**
     * Page size sent with every request.
     */
    private int pageSize = 20;
    private int  page;
    /**
     * Set from each response. While false, loadData refuses every page after 1.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Views are built once. On later calls the cached rootView is detached from its old parent
        // first, because a view that still has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_visit_list, container, false);

            // Added on top of the list inside the frame and hidden until a response leaves the
            // adapter empty.
            noDataView = inflater.inflate(R.layout.fragment_follower_no_data, null);
            noDataView.setVisibility(View.GONE);

            FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.fragment_visit_list_layout);
            frameLayout.addView(noDataView);

            initTitleBar();
            initListView();
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initTitleBar() {
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.fans);

        ((TextView) rootView.findViewById(R.id.ctt_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getActivity().finish();
            }
        });

        (rootView.findViewById(R.id.ctt_right)).setVisibility(View.INVISIBLE);
    }

    private void initListView() {
        inflater = LayoutInflater.from(context);
        refreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        refreshListView.setRefreshEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        adapter = new RecommendListAdapter(getActivity(), fragmentActive, 2);
        listView.setAdapter(adapter);

        refreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData(false);
            }
        });

        // Starts the first refresh shortly after setup instead of loading directly.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.setRefreshing();//主动下拉刷新
            }
        }, 100);
    }

    /**
     * isReset forces page 1. Page 1 always resets hasMore and is always requested. A later page is
     * requested only while hasMore holds. Otherwise the increment is undone (for example, page 3
     * goes back to 2), a no-more-data toast is shown and both indicators are stopped.
     */
    private void loadData(boolean isReset) {
        if (isReset) {
            page = 1;
        }
        if (page == 1) {
            hasMore = true;
        }
        if (hasMore || page == 1) {
            // Reads the literal "uid", the same value as uidKey, and sends page and pageSize as
            // strings.
            CommonHttpUtils.getMyFansList(context, httpResponse, getArguments().getString("uid"), "" + page
                    , "" + pageSize, fragmentActive);
        } else {
            page--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            refreshListView.onRefreshComplete();
            refreshListView.onLoadMoreComplete();
        }
    }

    /**
     * Shared by every request. Its handlers read and adjust page and hasMore.
     */
    BluedUIHttpResponse httpResponse = new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(fragmentActive) {

        @Override
        protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> bluedEntity) {
            handleRecommendUsers(bluedEntity);
        }


        @Override
        public boolean onHandleError(int errorCode, String message, String responseString) {
            // Undoes the load-more increment after a failed later page. For example, a failure on
            // page 4 leaves page at 3, so the next load-more asks for page 4 again.
            if (page != 1) {
                page--;
            }
            return super.onHandleError(errorCode, message, responseString);
        }

        protected void handleRecommendUsers(BluedEntityA<BluedRecommendUsers> entity) {
            // With data, hasMore follows the response and shows or hides auto load-more. Page 1
            // replaces the list and later pages append to it.
            if (entity.hasData()) {
                LogUtils.errorTagged("baseEntity.data.size()", "" + entity.data.size());
                if (entity.hasMore()) {
                    hasMore = true;
                    refreshListView.showAutoLoadMore();
                } else {
                    hasMore = false;
                    LogUtils.errorTagged("无更多数据", "");
                    refreshListView.hideAutoLoadMore();
                }
                if (page == 1) {
                    adapter.setUsers(entity.data);
                } else {
                    adapter.appendUsers(entity.data);
                }
            } else {
                // On an empty response, page 1 still resets the adapter with entity.data. A later
                // page steps back, stops loading more and ends both indicators. The toast shows in
                // both cases.
                if (page == 1) {
                    adapter.setUsers(entity.data);
                }
                if (page != 1) {
                    page--;
                    hasMore = false;
                    refreshListView.hideAutoLoadMore();
                    refreshListView.onRefreshComplete();
                    refreshListView.onLoadMoreComplete();
                }
                AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            }
            // The empty-state view follows the adapter count after every response, including
            // appends.
            if (adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onUIFinish() {
            // Stops both the refresh and load-more indicators when a request finishes.
            super.onUIFinish();
            refreshListView.onRefreshComplete();
            refreshListView.onLoadMoreComplete();
        }
    };
}
