/*
 * Shows a paged list of the users the signed-in account has visited, in a pull-to-refresh list
 * backed by VisitorListAdapter in visited mode. The pull-down listener sets the page counter and
 * calls loadData. loadData either requests that page of 20 from CommonHttpUtils.getVisitedUsers,
 * or undoes the page step and ends the indicators when the last response said there is no more.
 * The response handler replaces the rows on page 1 and appends them otherwise, records hasMore,
 * and rolls the page back on empty or failed later pages. The first load is started once, as soon
 * as the page is both visible and has its view.
 */
package com.bramevo.international.ui.find.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.adapter.VisitorListAdapter;
import com.bramevo.international.ui.find.model.BluedMyVisitorList;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;

public class MyVisitedFragment extends BaseFragment  implements SlideResultListener {
    private Context context;
    private RenrenPullToRefreshListView refreshListView;
    private ListView listView;
    private VisitorListAdapter adapter;
    /**
     * Last requested page, counted from 1; load-more advances it before the request and it is
     * stepped back when that page is refused, empty or fails.
     */
    private int page;
    private boolean hasMore = true;  //首次默认有更多
    /**
     * Set once the first refresh has been started, so neither later visibility changes nor a
     * reused view start it again.
     */
    private boolean dataLoaded;
    private LayoutInflater inflater;
    /**
     * Kept across onCreateView calls so the inflated list and its loaded rows survive view
     * recreation.
     */
    private View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Load the list the first time the page becomes visible
        if (isVisibleToUser && !dataLoaded && refreshListView != null) {
            // Skipped while refreshListView is still null before the first onCreateView;
            // onViewCreated then starts the load instead.
            refreshListView.setRefreshing();
            dataLoaded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is inflated and wired only once; a View can have only one parent, so the reused
        // one must leave its old container or adding it again throws IllegalStateException.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_visit_list, container, false);
            initTitleBar();
            initListView();
        } else {
            // 之前已创建过视图，判断是否已被添加到某容器中
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);  // 若有则移除
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page may have been marked visible before its view existed
        if (getUserVisibleHint() && !dataLoaded) {
            // Runs on every onViewCreated, including for a reused view; dataLoaded prevents a
            // second start.
            refreshListView.setRefreshing();
            dataLoaded = true;
        }
    }

    @Override
    public void onSlideResult(int position) {
        if(listView != null) {
            // Targets the adapter position plus one; the scroll is deferred through postIfActive
            // and takes 300 ms with the row aligned to the top edge.
            final int target = position + 1;
            postIfActive(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(target, 0, 300);
                }
            });
        }
    }

    private void initTitleBar() {
        rootView.findViewById(R.id.visit_list_title).setVisibility(View.GONE);
    }

    private void initListView() {
        inflater = LayoutInflater.from(context);

        refreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        refreshListView.setRefreshEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        adapter = new VisitorListAdapter(getActivity());
        adapter.setSlideResultListener(this);
        listView.setAdapter(adapter);

        refreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, which also resets hasMore inside loadData.
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                // Example: page 3 is shown and hasMore is false; this makes page 4, loadData sees
                // no more, returns it to 3 and shows the no-more toast without a request.
                page ++;
                loadData(false);
            }
        });
    }

    private void loadData(boolean tag) {
        if (tag) {
            page = 1;
        }
        if (page == 1) {
            // Page 1 clears an earlier end-of-list state so a refresh can page onward again.
            hasMore = true;
        }
        if (hasMore == false && page != 1) {
            page--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            // No request is made on this path, so the handler's onUIFinish does not run and both
            // indicators are ended here.
            refreshListView.onRefreshComplete();
            refreshListView.onLoadMoreComplete();
        } else {
            // Page number and the fixed page size of 20 are sent as strings, always for the
            // signed-in user's id.
            CommonHttpUtils.getVisitedUsers(context, responseHandler, UserInfo.getInstance().getLoginResult().getUid(),
                    page + "", "20", fragmentActive);
        }
    }

    BluedUIHttpResponse responseHandler = new BluedUIHttpResponse<BluedEntityA<BluedMyVisitorList>>(fragmentActive) {

        @Override
        public void onUIUpdate(BluedEntityA<BluedMyVisitorList> entity) {
            handleVisitorData(entity);
        }

        public void handleVisitorData(BluedEntityA<BluedMyVisitorList> result) {
            if (result.hasData()) {
                if (page == 1) {
                    adapter.setData(result.data, VisitorListAdapter.MODE_VISITED);
                } else {
                    adapter.appendData(result.data, VisitorListAdapter.MODE_VISITED);
                }

            } else {
                if (page == 1) {
                    // An empty first page still calls setData so older rows are replaced.
                    adapter.setData(result.data, VisitorListAdapter.MODE_VISITED);
                }
                if (page != 1) {
                    // An empty later page adds nothing, so the counter returns to the last page
                    // that had rows, e.g. 4 back to 3.
                    page--;
                }
            }
            // The server's more flag controls both the auto load-more footer and whether the next
            // onLoadMore sends a request.
            if (result.hasMore()) {
                hasMore = true;
                refreshListView.showAutoLoadMore();
            } else {
                hasMore = false;
                refreshListView.hideAutoLoadMore();
            }
        }

        @Override
        public void onFailure(Throwable error, int statusCode, String content) {
            super.onFailure(error, statusCode, content);
            // A failed load-more is rolled back so the next attempt asks for the same page again;
            // page 1 stays 1.
            if (page != 1) {
                page--;
            }
        }

        @Override
        public void onUIFinish() {
            super.onUIFinish();
            refreshListView.onRefreshComplete();
            refreshListView.onLoadMoreComplete();
        }

    };
}
