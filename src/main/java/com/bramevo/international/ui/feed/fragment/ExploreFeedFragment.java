/*
 * A two-column staggered feed of explore posts, paged 20 at a time, with a horizontal hot-topics
 * list and a bold title added as adapter headers. A pull refresh resets to page 1 and reloads the
 * topics. Load-more increments pageNumber, and requestFeeds asks for that page. feedHttpResponse
 * replaces or appends the data, and it steps pageNumber back when a page comes back empty or
 * fails. Scrolling moves the top padding of an outside AppBarLayout between -headerHeight and 0.
 * Pull events swap the list's top margin for top padding. The shared refreshing flag blocks header
 * movement and touches while a refresh is running.
 */
package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.pulltorefresh.RecyclerviewLoadMoreView;
import com.bramevo.android.similarity.activity.PreloadFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshBase;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.android.pulltorefresh.RecyclerViewSpacing;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.adapter.ExploreFeedAdapter;
import com.bramevo.international.ui.feed.adapter.HotTopicsAdapter;
import com.bramevo.international.ui.feed.model.BluedIngWaterfallFeed;
import com.bramevo.international.ui.find.observer.NewFeedSynObserver;
import com.bramevo.international.ui.home.HomeTabClick;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Calendar;
import java.util.TimeZone;

public class ExploreFeedFragment extends PreloadFragment implements NewFeedSynObserver.INewFeedObserver, HomeTabClick.TabClickListener, SlideResultListener, BaseQuickAdapter.RequestLoadMoreListener{
    private Context activity;
    private LayoutInflater layoutInflater;

    private PullToRefreshRecyclerView pullRefreshView;
    private RecyclerView recyclerView;
    private ExploreFeedAdapter feedAdapter;
    private HotTopicsAdapter hotTopicsAdapter;
    private ProgressBar progressBar;

    private Dialog loadingDialog;

    private String timeZoneOffset;

    /**
     * 1-based. It is raised before a load-more request and lowered again when that page is empty
     * or fails, so the next load-more asks for the same page.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    /**
     * Copied from the last response. It is forced back to true whenever page 1 is requested.
     */
    private boolean hasMore = true;

    private String feedType = "explore";
    private String feedRange = "500";

    private View contentView;

    /**
     * 44dp in pixels (132px at density 3). It is both the list offset and the furthest the header
     * can slide up.
     */
    private int headerHeight;

    /**
     * Set when a pull or tab refresh starts. It is cleared 300ms after the pull resets, or when
     * load-more fires. While set, scroll events leave the header alone and touches are swallowed.
     */
    private boolean refreshing = false;

    private FrameLayout.LayoutParams listLayoutParams;

    /**
     * Supplied by the host; while it is null, setHeaderOffset does nothing.
     */
    private AppBarLayout appBarLayout;

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tab-click listener is added each time the page becomes visible and removed only in
        // onDestroy.
        if (isVisibleToUser) {
            HomeTabClick.addTabClickListener("feed", this, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        activity = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onInitViews(View contentView) {
        this.contentView = contentView;
        // The feed layout is inflated without a parent and placed inside the content view that
        // PreloadFragment passes in.
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_feed_explore, null);
        ((ViewGroup) this.contentView).addView(view);
        initRecyclerView();
        NewFeedSynObserver.getInstance().registerObserver(this);
    }



    @Override
    public void onDestroy() {
        NewFeedSynObserver.getInstance().unregisterObserver(this);
        HomeTabClick.removeTabClickListener("feed", this, this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSlideResult(int result) {
        if(recyclerView!=null) {
            recyclerView.scrollToPosition(result);
        }

    }

    /**
     * The response handler is bound to fragmentActive. hasError is reset when a request starts,
     * set by onHandleError and read in onUIFinish.
     */
    BluedUIHttpResponse feedHttpResponse = new BluedUIHttpResponse<BluedEntityA<BluedIngWaterfallFeed>>(fragmentActive) {
        boolean hasError;

        @Override
        protected void onUIUpdate(BluedEntityA<BluedIngWaterfallFeed> o) {
            handleData(o);
        }

        @Override
        protected void onUIStart() {
            super.onUIStart();
            hasError = false;
        }

        protected void handleData(BluedEntityA<BluedIngWaterfallFeed> bluedEntityA) {
            if (bluedEntityA.hasData()) {
                // Page 1 replaces the list and attaches the load-more listener; later pages
                // append.
                if (pageNumber==1) {
                    feedAdapter.setNewData(bluedEntityA.data);
                    feedAdapter.setOnLoadMoreListener(ExploreFeedFragment.this, recyclerView);
                } else {
                    feedAdapter.addData(bluedEntityA.data);
                }
                if (bluedEntityA.hasMore()) {
                    hasMore = true;
                    feedAdapter.setEnableLoadMore(true);
                    feedAdapter.loadMoreComplete();
                } else {
                    // On the last page, load-more is turned off and the footer is removed.
                    hasMore = false;
                    feedAdapter.setEnableLoadMore(false);
                    feedAdapter.removeAllFooterView();

                }
            } else {
                // An empty page 1 clears the list. An empty later page steps back, so if page 3 is
                // empty, pageNumber returns to 2.
                if(pageNumber==1) {
                    feedAdapter.setNewData(null);
                }
                if(pageNumber != 1){
                    pageNumber--;
                }
                feedAdapter.setEnableLoadMore(false);
                feedAdapter.removeAllFooterView();
                AppMethods.showToast(activity.getResources().getString(R.string.common_nomore_data));
            }
        }

        @Override
        public boolean onHandleError(int errorCode, String errorMsg, String rootJson) {
            hasError = true;
            return super.onHandleError(errorCode, errorMsg, rootJson);
        }

        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            //设置加载更多失败
            if (hasError) {
                if (pageNumber != 1) {
                    pageNumber --;
                }
                feedAdapter.loadMoreFail();
            }
            pullRefreshView.onRefreshComplete();
        }
    };

    private void initRecyclerView() {
        headerHeight = DensityUtils.dip2px(getActivity(), 44f);
        loadingDialog = CommonMethod.getLoadingDialog(activity);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        layoutInflater = LayoutInflater.from(activity);
        pullRefreshView = (PullToRefreshRecyclerView)contentView.findViewWithTag("rv_wrapper");
        recyclerView = pullRefreshView.getRefreshableView();
        // Two columns, laid out vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //RecyclerView增加分割线
        RecyclerViewSpacing horizontalRecyclerViewSpacing = new RecyclerViewSpacing(getActivity(),1,1,3);
        recyclerView.addItemDecoration(horizontalRecyclerViewSpacing);
        feedAdapter = new ExploreFeedAdapter(getActivity());
        feedAdapter.setLoadMoreView(new RecyclerviewLoadMoreView());
        recyclerView.setAdapter(feedAdapter);
        pullRefreshView.setIfIgnoreFirstScroll(true);
        recyclerView.setClipToPadding(false);
        listLayoutParams = (FrameLayout.LayoutParams) pullRefreshView.getLayoutParams();
        // The list starts below the 44dp header by way of a top margin, which the pull listener
        // later swaps for padding.
        listLayoutParams.setMargins(0, headerHeight , 0, 0);

        // The horizontal topics list is added first, so it sits above the title header.
        RecyclerView hotTopics_RlV = new RecyclerView(getActivity());
        hotTopics_RlV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        hotTopicsAdapter = new HotTopicsAdapter(getActivity(), this.fragmentActive);
        hotTopics_RlV.setAdapter(hotTopicsAdapter);
        feedAdapter.addHeaderView(hotTopics_RlV);

        TextView textView = new TextView(getActivity());
        textView.setText(getActivity().getResources().getString(R.string.feed_explore));
        textView.setTextColor(getActivity().getResources().getColor(R.color.common_text_black_deep));
        textView.setTextSize(17);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        int tPadding = DensityUtils.dip2px(getActivity(), 8);
        textView.setPadding(DensityUtils.dip2px(getActivity(), 6), tPadding, tPadding, tPadding);
        feedAdapter.addHeaderView(textView);

        // Posted 100ms later, so this runs after the refresh listener below is attached. It starts
        // the first refresh and hides the progress bar.
        pullRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.setRefreshing();
                if (progressBar!=null) {
                    progressBar.setVisibility(View.GONE);
                }
                updateTimeZoneOffset();//获取时区
            }
        }, 100);

        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A pull refresh always restarts from page 1 without the loading dialog, then
                // reloads the topics.
                pageNumber = 1;
                refreshing = true;
                requestFeeds(false);
                hotTopicsAdapter.refreshTopics();//刷新话题
            }
        });

        pullRefreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // While pulling or refreshing, the list is pushed down by a margin instead of
                // padding. The header is also shown in full, since adding headerHeight clamps its
                // padding to 0.
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH||state == PullToRefreshBase.State.REFRESHING) {
                    listLayoutParams.setMargins(0, headerHeight, 0, 0);
                    refreshing = true;
                    recyclerView.setPadding(0, 0, 0, 0);
                    setHeaderOffset(headerHeight);
                } else if (state == PullToRefreshBase.State.RESET) {
                    // On reset, the margin becomes padding so the first items scroll under the
                    // header; clipToPadding false lets them draw there. refreshing is cleared
                    // 300ms later, so the scroll to the top does not move the header.
                    listLayoutParams.setMargins(0, 0, 0, 0);
                    recyclerView.setPadding(0, headerHeight, 0, 0);
                    recyclerView.scrollToPosition(0);
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = false;
                        }
                    }, 300);

                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!refreshing && !pullRefreshView.isRefreshing()) {
                    // The header follows the scroll. Scrolling down 30px lowers its padding by 30,
                    // until it reaches -headerHeight.
                    setHeaderOffset(-dy);
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // During a refresh each touch is rewritten to ACTION_UP, delivered to the list and
                // consumed, so the list cannot be dragged.
                if (refreshing) {
                    event.setAction(MotionEvent.ACTION_UP);
                    recyclerView.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onBackPressed2() {
        // Always reports the back press as handled.
        return true;
    }

    private void updateTimeZoneOffset() {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        int mOffset = timeZone.getRawOffset();
        // The raw offset in seconds, as a binary string. UTC+8 gives 28800, which is
        // "111000010000000"; a negative offset gives a 32-bit two's-complement string.
        timeZoneOffset = Integer.toBinaryString(mOffset / 1000);
    }

    private void requestFeeds(boolean needLoadingDialog) {
        // The flag only forces page 1; no dialog is shown here.
        if(needLoadingDialog) {
            pageNumber = 1;
        }
        if (pageNumber == 1) {
            hasMore = true;
        }
        // A request goes out only when more pages remain or for page 1. Otherwise the load-more
        // increment is undone, a toast is shown and the spinner is stopped.
        if (hasMore||pageNumber==1) {
            // The raw offset in whole seconds, in decimal; UTC-5 gives "-18000".
            String timeZone = Calendar.getInstance().getTimeZone().getRawOffset() / 1000 + "";
            CommonHttpUtils.getUserTicktocks(activity, feedHttpResponse, UserInfo.getInstance().getLoginResult().getUid(), feedType, pageNumber + "", pageSize + "", timeZone, BluedPreferences.getLongitude(), BluedPreferences.getLatitude(), feedRange, fragmentActive);
        } else {
            pageNumber --;
            AppMethods.showToast(activity.getResources().getString(R.string.common_nomore_data));
            pullRefreshView.onRefreshComplete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Request code 0 carrying a feed_id goes on to
        // onFeedCommented.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    if(data != null){
                        String feedID = data.getStringExtra("feed_id");
                        if ( feedID != null ) {
                            onFeedCommented(feedID);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void onFeedCommented(String feedID) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onNewFeedUpdate(int position) {

    }

    @Override
    public void onTabClick(String fragmentSign) {
        // Only the "feed" tab sign triggers a scroll to the top and a refresh; a double click does
        // the same.
        if("feed".equals(fragmentSign)){
            scrollToTopAndRefresh();
        }
    }

    @Override
    public void onTabDoubleClick(String fragmentSign) {
        onTabClick(fragmentSign);
    }

    public void scrollToTopAndRefresh (){
        // Ignored while a refresh is running. It jumps to the top and shows the header, swaps
        // padding for margin 100ms later, and starts the pull refresh at 500ms.
        if (pullRefreshView!=null && !refreshing) {
            recyclerView.scrollToPosition(0);
            recyclerView.stopScroll();
            setHeaderOffset(headerHeight);
            refreshing = true;
            this.recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listLayoutParams.setMargins(0, headerHeight, 0, 0);
                    recyclerView.setPadding(0, 0, 0, 0);
                }
            }, 100);
            this.recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshView.setRefreshing();

                }
            }, 500);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The page change is posted so it runs after the adapter's load-more callback returns.
        // pageNumber is raised before requestFeeds reads it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                pageNumber++;
                refreshing = false;
                requestFeeds(false);
            }
        });
    }

    public void setHeaderOffset(int dy) {
        if (appBarLayout != null) {
            // Clamps the new padding to the range from -headerHeight to 0. With headerHeight 132
            // and padding -100, a dy of -50 gives -150, which becomes -132; a dy of +200 gives 0.
            int newPaddingTop = appBarLayout.getPaddingTop() + dy;
            if (newPaddingTop <= -headerHeight) {
                newPaddingTop = -headerHeight;
            } else if (newPaddingTop >= 0) {
                newPaddingTop = 0;
            }
            appBarLayout.setPadding(0, newPaddingTop, 0, 0);
        }
    }
}
