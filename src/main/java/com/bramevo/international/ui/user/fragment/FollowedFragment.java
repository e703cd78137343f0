/*
 * Shows a paged, pull-to-refresh list of the users followed by the uid in the fragment arguments,
 * filtered by a sort tag. A pull-down refresh or a load-more changes the shared page counter and
 * calls requestData, which asks CommonHttpUtils.getMyFollowList for that page. The single
 * responseHandler then replaces or appends adapter rows, updates hasMore, shows or hides the empty
 * view and tells the FocusChangedListener whether the first page is short. A tag containing
 * "Default" sends an empty filter and refreshes by itself once the view is built; other tags wait
 * until the fragment becomes visible.
 */
package com.bramevo.international.ui.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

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
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.LogUtils;

public class FollowedFragment extends BaseFragment implements SlideResultListener {
    private Context context;
    private View rootView;
    private RenrenPullToRefreshListView pullToRefreshList;
    private ListView listView;
    private RecommendListAdapter adapter;

    private View emptyView;

    /**
     * One-based number of the page last requested; raised before a load-more request and lowered
     * again when that request fails or returns nothing.
     */
    private int page;
    private int pageSize = 20;
    /**
     * Whether the server reported more pages; reset to true whenever page 1 is requested, so a
     * refresh can load again after the end was reached.
     */
    private boolean hasMore = true;
    /**
     * True until the first pull-down refresh, so becoming visible starts a refresh only the first
     * time.
     */
    private boolean needsLoad = true;

    /**
     * Argument key for the uid whose follow list is loaded; requestData reads it from
     * getArguments(), so the arguments must contain it.
     */
    public static String uidKey = "uid";

    /**
     * Sort filter tag; any value containing "Default" is sent as an empty filter. It survives
     * recreation through onSaveInstanceState and onCreate.
     */
    private String tag = "Default";

    private FocusChangedListener focusListener;

    /**
     * Told after each response whether the list is short: true for a first page of at most 3 users
     * or an empty first page, false otherwise.
     */
    public interface FocusChangedListener {
        void onFocusChanged(boolean fewItems);
    }

    public void setTagAndListener(String tag, FocusChangedListener listener) {
        this.tag = tag;
        this.focusListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the tag of a recreated fragment; the listener is not saved, so focusListener
        // stays null unless setTagAndListener is called again.
        if (savedInstanceState != null && savedInstanceState.getString("tag") != null) {
            tag = savedInstanceState.getString("tag");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tag", tag);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // pullToRefreshList is null until onCreateView, so a visibility hint before the view
        // exists does nothing; the tag is pushed to the adapter again in case it changed after
        // setup.
        if (pullToRefreshList != null && isVisibleToUser && needsLoad) {
            adapter.setSortType(tag);
            pullToRefreshList.setRefreshing();
        }
    }

    @Override
    public void onSlideResult(final int mPosition) {
        // Scrolls to list position mPosition + 1 over 300 ms, aligned to the top; the scroll is
        // posted rather than run at once.
        if (listView != null) {
            postIfActive(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(mPosition + 1, 0, 300);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();

        // The root view is kept across view recreation; when reused it is detached from its old
        // parent, because a view can have only one parent, and the list keeps its rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_visit_list, container, false);

            // The empty view is inflated without a parent and added to the frame layout holding
            // the list; it stays hidden until a response leaves the adapter empty.
            emptyView = inflater.inflate(R.layout.fragment_follow_no_data, null);
            emptyView.setVisibility(View.GONE);
            rootView.findViewById(R.id.visit_list_title).setVisibility(View.GONE);
            FrameLayout mFrameLayout = (FrameLayout) rootView.findViewById(R.id.fragment_visit_list_layout);
            mFrameLayout.addView(emptyView);

            initListView();
        } else {
            if (rootView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) rootView.getParent();
                viewGroup.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initListView() {
        pullToRefreshList = (RenrenPullToRefreshListView)rootView.findViewById(R.id.list_view);
        pullToRefreshList.setRefreshEnabled(true);
        listView = pullToRefreshList.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        adapter = new RecommendListAdapter(getActivity(), fragmentActive, 1);
        adapter.setSlideResultListener(this);
        adapter.setSortType(tag);
        listView.setAdapter(adapter);
        // onRefresh resets to page 1 and clears needsLoad; onLoadMore raises page before the
        // request, so requestData sees the next page.
        pullToRefreshList.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                needsLoad = false;
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                requestData(false);
            }
        });

        // Only "Default" tags refresh by themselves, 100 ms after setup; other tags start loading
        // from setUserVisibleHint.
        if (tag.contains("Default")) {
            pullToRefreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshList.setRefreshing();
                }
            }, 100);
        }
    }

    /**
     * showLoading true forces page 1; both callers here pass false.
     */
    private void requestData(boolean showLoading) {
        if (showLoading) {
            page = 1;
        }
        if (page == 1) {
            hasMore = true;
        }
        // Load-more past the end makes no request: the page increment is undone and both
        // indicators stop. For example, page 3 answered hasMore false, load-more makes page 4, and
        // this branch sets it back to 3.
        if (!hasMore && page != 1) {
            page--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            pullToRefreshList.onRefreshComplete();
            pullToRefreshList.onLoadMoreComplete();
        } else {
            // "Default" tags send an empty filter string; any other tag is sent as the filter
            // itself.
            if (tag.contains("Default")){
                CommonHttpUtils.getMyFollowList(context,responseHandler, getArguments().getString(uidKey), page + "", pageSize + "", "", fragmentActive);
            }else{
                CommonHttpUtils.getMyFollowList(context,responseHandler, getArguments().getString(uidKey), page + "", pageSize + "", tag, fragmentActive);
            }
        }
    }

    /**
     * One handler serves every request, so it reads the page field at the time a response arrives,
     * not at the time of the request.
     */
    BluedUIHttpResponse responseHandler = new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(fragmentActive) {

        @Override
        protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> entity) {
            BluedEntityA baseEntity = (BluedEntityA)entity;
            handleEntity(baseEntity);
        }

        @Override
        public boolean onHandleError(int statusCode, String error, String errorMessage) {
            // Undoing the load-more increment means the next load-more asks for the same page
            // again; a failed page 1 stays at 1.
            if (page != 1) {
                page--;
            }
            return super.onHandleError(statusCode, error, errorMessage);
        }

        protected void handleEntity(BluedEntityA<BluedRecommendUsers> baseEntity){
            if (baseEntity.hasData()) {
                LogUtils.errorTagged("baseEntity.data.size()",baseEntity.data.size()+"");
                if(baseEntity.hasMore()) {
                    LogUtils.errorTagged("有更多数据","");
                    hasMore = true;
                    pullToRefreshList.showAutoLoadMore();
                } else {
                    LogUtils.errorTagged("无更多数据","");
                    hasMore = false;
                    pullToRefreshList.hideAutoLoadMore();
                }

                // Page 1 replaces the list and later pages append to it.
                if (page == 1) {

                    adapter.setUsers(baseEntity.data);
                } else {
                    adapter.appendUsers(baseEntity.data);
                }

                // For example, a first page of 3 users reports true and one of 4 reports false;
                // any later page reports false.
                if (page == 1 && baseEntity.data.size() <= 3) {
                    if (focusListener != null)
                        focusListener.onFocusChanged(true);
                } else {
                    if (focusListener != null)
                        focusListener.onFocusChanged(false);
                }
            } else {
                // An empty first page clears the rows and reports a short list; an empty later
                // page rolls back the page, marks the end and stops both indicators. Both cases
                // show the no-more-data toast.
                if (page == 1) {
                    adapter.setUsers(baseEntity.data);
                    if (focusListener != null)
                        focusListener.onFocusChanged(true);
                } else {
                    if (focusListener != null)
                        focusListener.onFocusChanged(false);
                }
                if (page > 1) {
                    page--;
                    hasMore = false;
                    pullToRefreshList.hideAutoLoadMore();
                    pullToRefreshList.onRefreshComplete();
                    pullToRefreshList.onLoadMoreComplete();
                }
                AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            }
            // Empty view visibility follows the adapter count after the update, so an empty
            // load-more on a filled list keeps it hidden.
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onUIFinish() {
            super.onUIFinish();
            pullToRefreshList.onRefreshComplete();
            pullToRefreshList.onLoadMoreComplete();
        }
    };
}
