/*
 * Shows a list of recommended users in a host activity, with its behaviour chosen by the integer
 * "from_where" argument. The static starters put that argument, and optionally a feed id, into a
 * Bundle. readArguments unpacks the Bundle before initListView and initTitleBar branch on
 * fromWhere, so that order matters. With 2, a pull-down or a scroll to the end changes page and
 * calls loadData, which requests a page of users for feedTid. recommendResponse then fills or
 * extends the adapter and sets canLoadMore for the next request. With 1, a search bar opens
 * SearchUserFragment and a different adapter fills the list.
 */
package com.bramevo.international.ui.find.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.BroadcastFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.app.BluedApplication;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.adapter.RecommendListAdapter;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.home.HomeArgumentHelper;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.user.adapter.RecommendedUserListAdapter;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.CommonMethod;

import java.util.List;

public class RecommendUsersFragment extends BroadcastFragment implements SlideResultListener {

    private Context context;
    private View rootView;
    private View titleView;
    private ImageView backButton;
    private TextView titleText;
    private TextView doneButton;
    private RenrenPullToRefreshListView pullRefreshListView;
    private ListView listView;
    private LinearLayout searchLayout;
    /**
     * Current 1-based page; the pull listeners set or bump it before loadData, and the response
     * code steps it back when a later page brings nothing.
     */
    private int page;
    /**
     * Sent as the page size with each request in loadData.
     */
    private int pageSize = 10;
    private int startIndex = 0;
    /**
     * Taken from hasMore of the last page that had data; while false, loadData refuses every page
     * after the first.
     */
    private boolean canLoadMore = true;
    private RecommendListAdapter recommendAdapter;
    /**
     * Stays 0 when the arguments lack "from_where"; 0 sends the user home on leaving, and 1 and 2
     * pick the list setup.
     */
    private int fromWhere;
    private String feedTid;

    public interface FROM_CODE {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Paired with removeActivity in onDestroy, so the host activity is registered only while
        // this fragment lives.
        BluedApplication.addActivity(getActivity());
        // rootView survives view recreation, so a second call detaches the cached view from its
        // old parent and returns it again instead of inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommend_list, container, false);
            readArguments();
            initListView();
            initTitleBar();
            CommonMethod.setupActivity(getActivity());
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        BluedApplication.removeActivity(getActivity());
        super.onDestroy();
    }

    /**
     * Must run before initListView and initTitleBar, which both branch on fromWhere; with no
     * arguments fromWhere stays 0 and feedTid stays null.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromWhere = bundle.getInt("from_where", 0);
            feedTid = bundle.getString("feed_tid"); // may be null
        }
    }

    public static void startFromWhere(Context context, int fromWhere) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_where", fromWhere);
        TerminalActivity.showFragment(context, RecommendUsersFragment.class, bundle);
    }

    /**
     * feedTid is only sent when fromWhere is 2, because only that case makes a request in
     * loadData.
     */
    public static void startWithFeedTid(Context context, int fromWhere, String feedTid) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_where", fromWhere);
        bundle.putString("feed_tid", feedTid);
        TerminalActivity.showFragment(context, RecommendUsersFragment.class, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onBackPressed2() {
        // Reports RESULT_OK to the caller before leaving through goBack.
        getActivity().setResult(Activity.RESULT_OK);
        goBack();
        return false;
    }

    private void goBack() {
        // 0, the default when no argument was given, routes to the home screen; any other value
        // just finishes the host activity.
        if (fromWhere == 0) {
            HomeArgumentHelper.goHome(getActivity());
        } else {
            getActivity().finish();
        }
    }

    private void initTitleBar() {
        titleView = rootView.findViewById(R.id.title);
        backButton = (ImageView) titleView.findViewById(R.id.title_common_left);
        titleText = (TextView) titleView.findViewById(R.id.title_common_center);
        doneButton = (TextView) titleView.findViewById(R.id.title_common_right);
        doneButton.setText(context.getResources().getString(R.string.done));

        // Only fromWhere 1 changes the title bar: it sets a search title and makes the done button
        // INVISIBLE, which keeps its space in the layout.
        switch (fromWhere) {
            case 1:
                titleText.setText(getString(R.string.search_id));
                doneButton.setVisibility(View.INVISIBLE);
                break;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the main activity with a tag that marks entry from the registration flow.
                bundle.putString("from_tag_page", "from_tag_register");
                LoginRegisterTools.startMainActivity(context, bundle);
            }
        });
    }

    private void initListView() {
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        pullRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        // Refresh starts off, so only the cases below that turn it back on respond to a pull.
        pullRefreshListView.setRefreshEnabled(false);
        pullRefreshListView.hideAutoLoadMore();
        listView = pullRefreshListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        switch (fromWhere) {
            case 1:
                searchLayout.setVisibility(View.VISIBLE);
                pullRefreshListView.setRefreshEnabled(true);
                // Schedules setRefreshing 100 ms later rather than calling it while the view is
                // still being created.
                pullRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshListView.setRefreshing();
                    }
                }, 100);

                pullRefreshListView.setRefreshEnabled(true);
                // This branch sets no pull-down listener and no recommendAdapter, so loadData and
                // recommendResponse are not reached from it.
                RecommendedUserListAdapter adapter = new RecommendedUserListAdapter(context, pullRefreshListView, fragmentActive, 3, -1);
                listView.setAdapter(adapter);
                break;
            case 2:
                pullRefreshListView.setRefreshEnabled(true);
                pullRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshListView.setRefreshing();
                    }
                }, 100);
                recommendAdapter = new RecommendListAdapter(getActivity(), fragmentActive);
                recommendAdapter.setSlideResultListener(this);
                listView.setAdapter(recommendAdapter);

                // A refresh resets page to 1 and a load-more advances it by one before loadData;
                // for example, after pages 1 and 2 are shown, a load-more asks for page 3.
                pullRefreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
                    @Override
                    public void onRefresh() {
                        switch (fromWhere) {
                            case 2:
                                page = 1;
                                loadData(false);
                                break;
                        }
                    }

                    @Override
                    public void onLoadMore() {
                        switch (fromWhere) {
                            case 2:
                                page++;
                                loadData(false);
                                break;
                        }
                    }
                });
                break;
        }

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TerminalActivity.showFragment(context, SearchUserFragment.class, null);
            }
        });
    }

    /**
     * isShowDialog true only forces page 1 here. Page 1 always resets canLoadMore, so a refresh is
     * never blocked. A later page while canLoadMore is false is undone (3 back to 2), a
     * no-more-data toast is shown, and both indicators are stopped here because no response will
     * arrive to stop them.
     */
    private void loadData(boolean isShowDialog) {
        if (isShowDialog) {
            page = 1;
        }
        if (page == 1) {
            canLoadMore = true;
        }
        if (!canLoadMore && page != 1) {
            page--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.onLoadMoreComplete();
        } else {
            switch (fromWhere) {
                case 2:
                    // page and pageSize are sent as strings; any fromWhere other than 2 sends
                    // nothing from this branch.
                    CommonHttpUtils.getTicktockLiked(context, recommendResponse, feedTid, "" + page, "" + pageSize, fragmentActive);
                    break;
            }
        }
    }

    /**
     * Called back by RecommendListAdapter. It scrolls over 300 ms so the row after the slid one
     * reaches the top; for example, slidePosition 4 scrolls to position 5. The scroll is posted
     * through postIfActive.
     */
    @Override
    public void onSlideResult(final int slidePosition) {
        if (listView != null) {
            postIfActive(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(slidePosition + 1, 0, 300);
                }
            });
        }
    }

    /**
     * One handler is shared by every loadData request. updated records whether onUIUpdate ran for
     * the current request; onUIFinish reads it and then clears it.
     */
    BluedUIHttpResponse recommendResponse = new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(fragmentActive) {
        private boolean updated = false;

        @Override
        protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> entity) {
            updated = true;
            handleEntity(((BluedEntityA) entity));
        }

        @Override
        public void onUIFinish() {
            // Runs after every response, so both indicators stop whatever the outcome.
            // A later page that got no update is rolled back so it is requested again.
            if (!updated && page > 1) {
                page--;
            }
            updated = false;
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.onLoadMoreComplete();
        }

        // hasMore sets canLoadMore and shows or hides the load-more footer; page 1 replaces the
        // adapter's list and later pages append to it. An empty page 1 clears the list by passing
        // null. An empty later page shows the no-more-data toast and steps page back, for example
        // from 3 to 2.
        protected void handleEntity(BluedEntityA<BluedRecommendUsers> entity) {
            if (entity.hasData()) {
                if (entity.hasMore()) { // whether there is a next page
                    canLoadMore = true;
                    pullRefreshListView.showAutoLoadMore();
                } else {
                    canLoadMore = false;
                    pullRefreshListView.hideAutoLoadMore();
                }
                if (page == 1) {
                    recommendAdapter.setUsers(entity.data);
                } else {
                    recommendAdapter.appendUsers(entity.data);
                }
            } else {
                if (page == 1) {
                    recommendAdapter.setUsers((List<BluedRecommendUsers>) null);
                } else {
                    AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
                }
                if (page != 1) {
                    page--;
                }
            }
        }
    };
}
