/*
 * Builds a topic detail screen with a header, a two-column feed list and a grid of hot feeds. The
 * header shows the topic image, name, description and counts, and the feed list is paged by time
 * through the load-more callback. The hot grid is fetched separately with the "hot" sort. The
 * launchers put a topic id or name into the arguments, and the id wins whenever both requests are
 * built. Pull-to-refresh resets mPageIndex to 1 and reloads both parts, load-more steps it
 * forward, and the response handlers step it back when a page fails or comes back empty. A scroll
 * listener fades the title bar in and slides a sticky title that appears once the header has
 * scrolled away.
 */
package com.bramevo.international.ui.feed.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.pulltorefresh.RecyclerviewLoadMoreView;
import com.bramevo.android.similarity.activity.BroadcastFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshBase;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.android.pulltorefresh.RecyclerViewSpacing;
import com.bramevo.international.R;
import com.bramevo.international.customview.FeedStickyTitleView;
import com.bramevo.international.customview.PhotoGridView;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.adapter.ExploreFeedAdapter;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.feed.model.BluedIngWaterfallFeed;
import com.bramevo.international.ui.feed.model.BluedTopicDetails;
import com.bramevo.international.ui.find.observer.BlackListDataObserver;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Also registers itself as a black-list observer, so a black-list change reloads the list, and as
 * the adapter's load-more listener, which pages the feed list.
 */
public class TopicDetailsFragment extends BroadcastFragment
        implements View.OnClickListener, BlackListDataObserver.IBlackListDataObserver, BaseQuickAdapter.RequestLoadMoreListener {

    private Context mContext;
    private LoadOptions mImageOptions;

    private View mRootView;
    /**
     * Title bar height, sticky title height and the title bar's top padding, all in pixels; they
     * stay 0 until the delayed measuring runnable in initViews has run.
     */
    private int mHeaderHeight;
    private int mStickyHeight;
    private int mTitlePaddingTop;

    /**
     * Argument keys shared by the static launchers and onCreateView; the id key is the literal
     * "topic_id".
     */
    public static String mTopicKey = "topic";
    public static String mAvatarKey = "avatar";
    public static String mColorKey = "color";
    private String mAvatarUrl;
    private String mColorValue;
    private String mTopicName;
    private String mTopicId;

    private FeedStickyTitleView mStickyTitleView;
    private FeedStickyTitleView mHeaderStickyTitleView;
    private LinearLayout mTitleLayout;

    private PullToRefreshRecyclerView mRefreshView;
    private RecyclerView mRecyclerView;
    private ExploreFeedAdapter mFeedAdapter;
    private HotFeedAdapter mHotFeedAdapter;
    private View mHeaderView;
    private View mHeaderContentView;
    private AutoAttachRecyclingImageView mHeaderImageView;
    private TextView mTopicNameView;
    private ImageView mNewTagView;
    private TextView mFeedCountView;
    private TextView mVisitorCountView;
    private TextView mDescriptionView;
    private TextView mMembersCountView;

    private TextView mPostCountView;

    /**
     * Paging state shared by the time-sorted request and the hot request: the page index is
     * 1-based and mHasMore is reset to true whenever page 1 is requested.
     */
    private int mPageIndex = 1;
    private int mPageSize = 20;
    private boolean mHasMore = true;

    /**
     * Running sum of every vertical scroll delta, used as the list's scroll position for the
     * sticky and fade logic.
     */
    private int mScrollOffset = 0;

    /**
     * Opens the fragment in a host activity with only a topic id; loadData and loadHotFeeds then
     * query by id instead of by name.
     */
    public static void showByTopicId(Context context, String topicId) {
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topicId);

        TerminalActivity.initArguments(bundle);
        TerminalActivity.showFragment(context, TopicDetailsFragment.class, bundle);
    }

    /**
     * Opens the fragment by topic name; the name is also the starting title until the server sends
     * its own name.
     */
    public static void showByTopicName(Context context, String simpleContent) {
        Bundle bundle = new Bundle();
        bundle.putString(mTopicKey, simpleContent);

        TerminalActivity.initArguments(bundle);
        TerminalActivity.showFragment(context, TopicDetailsFragment.class, bundle);
    }

    public static void showByTopicNameWithColor(Context context, String simpleContent, String color) {
        Bundle bundle = new Bundle();
        bundle.putString(mTopicKey, simpleContent);
        bundle.putString(mColorKey, color);

        TerminalActivity.initArguments(bundle);
        TerminalActivity.showFragment(context, TopicDetailsFragment.class, bundle);
    }

    /**
     * Also passes an image path, which is loaded into the header before the server's avatar
     * arrives.
     */
    public static void showByTopicNameWithAvatarAndColor(Context context, String simpleContent, String imgPath, String color) {
        Bundle bundle = new Bundle();
        bundle.putString(mTopicKey, simpleContent);
        bundle.putString(mAvatarKey, imgPath);
        bundle.putString(mColorKey, color);

        TerminalActivity.initArguments(bundle);
        TerminalActivity.showFragment(context, TopicDetailsFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Options are rebuilt on every onCreateView; decode size is half the screen width, e.g.
        // 1080 px gives 540 x 540, and the topic background drawable covers both loading and
        // failure.
        mImageOptions = new LoadOptions();
        mImageOptions.failImageResId = R.drawable.topic_bg;
        mImageOptions.defaultImageResId = R.drawable.topic_bg;
        mImageOptions.setSize(AppInfo.screenWidth >> 1, AppInfo.screenWidth >> 1);

        // The inflated root is cached, so a second onCreateView returns the same tree; it must
        // first be detached from its old parent because a view can only have one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_topic_details, container, false);

            if (getArguments() != null) {
                mTopicName = getArguments().getString(mTopicKey);
                mTopicId = getArguments().getString("topic_id");
                mAvatarUrl = getArguments().getString(mAvatarKey);
                // Without the color key, or without any arguments, the color falls back to the
                // same fixed hex string.
                mColorValue = getArguments().getString(mColorKey, "#0f8efe");
            } else {
                mColorValue = "#0f8efe";
            }

            // Order matters: refreshTitle writes to mTopicNameView and the sticky views created in
            // initViews and to mTitleTextView found in initTitleBar, so it must run after both.
            initViews();
            initTitleBar();
            refreshTitle();
            // Paired with the unregister in onDestroy.
            BlackListDataObserver.getInstance().registerObserver(this);

            // Both the title bar and the header content are shifted below the status bar.
            StatusBarHelper.adjustForStatusBar(getActivity(), mTitleLayout);
            StatusBarHelper.adjustForStatusBar(getActivity(), mHeaderContentView);
        } else {
            if (mRootView.getParent() != null) {
                ViewGroup mParent = (ViewGroup) mRootView.getParent();
                mParent.removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        BlackListDataObserver.getInstance().unregisterObserver(this);

        super.onDestroy();
    }

    private TextView mTitleTextView;

    private void initTitleBar() {
        View leftView = mRootView.findViewById(R.id.ctt_left);
        leftView.setVisibility(View.GONE);
        View rightView = mRootView.findViewById(R.id.ctt_right);
        rightView.setVisibility(View.GONE);

        ImageView backView = (ImageView) mRootView.findViewById(R.id.iv_left_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        mTitleTextView = (TextView) mRootView.findViewById(R.id.ctt_center);
        // The centre title starts fully transparent; updateTitleAlpha makes it visible as the list
        // scrolls.
        mTitleTextView.setTextColor(getResources().getColor(R.color.transparent));
    }

    private void refreshTitle() {
        String title;
        // An empty name falls back to the localized topic word; either way a '#' is prefixed, e.g.
        // name "travel" gives "#travel", shown as "#TRAVEL".
        if (TextUtils.isEmpty(mTopicName)) {
            title = "#" + getResources().getString(R.string.topic);
        } else {
            title = "#" + mTopicName;
        }
        // Mentions and emoticons are processed at the header text size, but toString drops any
        // spans before upper-casing.
        CharSequence charSequence = BluedCommonUtils.emotionText(
                BluedCommonUtils.parseAtMentions(title, false), (int) mTopicNameView.getTextSize());
        mTopicNameView.setText(charSequence.toString().toUpperCase());
        mTitleTextView.setText(title.toUpperCase());

        mStickyTitleView.setTopic(mTopicName);
        mHeaderStickyTitleView.setTopic(mTopicName);
    }

    private void initViews() {
        mStickyTitleView = (FeedStickyTitleView) mRootView.findViewById(R.id.ll_sticky_new);
        mStickyTitleView.hideAvatar();

        mTitleLayout = (LinearLayout) mRootView.findViewById(R.id.ll_title);
        mTitleLayout.setOnClickListener(this);

        // The pull-to-refresh wrapper is looked up by tag, not by id.
        mRefreshView = (PullToRefreshRecyclerView) mRootView.findViewWithTag("rv_wrapper");
        mRefreshView.setRefreshEnabled(true);
        mRecyclerView = mRefreshView.getRefreshableView();
        mRecyclerView.setClipToPadding(false);

        mRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Two vertical staggered columns; the header views added to the adapter sit above them.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        mRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        RecyclerViewSpacing recyclerViewSpacing = new RecyclerViewSpacing(getActivity(), 1, 1, 3);
        mRecyclerView.addItemDecoration(recyclerViewSpacing);

        // Posted 100 ms later so the title bar has been laid out and getHeight returns its real
        // size before the heights used by the scroll logic are captured.
        mRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshView.setRefreshing();
                mHeaderHeight = mTitleLayout.getHeight();
                // The sticky title height is 68 dp converted to pixels, e.g. 204 px at 3x density.
                mStickyHeight = DensityUtils.dip2px(getActivity(), 68.0F);
                mTitlePaddingTop = mTitleLayout.getPaddingTop();
                // Places the sticky title just under the title bar.
                mStickyTitleView.setPadding(0, mTitleLayout.getHeight(), 0, 0);
            }
        }, 100);

        mFeedAdapter = new ExploreFeedAdapter(getActivity());
        RecyclerviewLoadMoreView loadMoreView = new RecyclerviewLoadMoreView();
        mFeedAdapter.setLoadMoreView(loadMoreView);

        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                // A pull restarts from page 1 and also reloads the hot grid, which then also
                // requests page 1.
                mPageIndex = 1;
                loadData(false);
                if (mHotFeedAdapter != null) {
                    mHotFeedAdapter.loadHotFeeds();
                }
            }
        });

        // Three headers are added in this order: the topic header, a second sticky title that
        // scrolls with the list, and the hot-feed grid.
        mHeaderView = View.inflate(mContext, R.layout.fragment_topic_list_header, null);
        mHeaderImageView = (AutoAttachRecyclingImageView) mHeaderView.findViewById(R.id.iv_header_view);
        mHeaderContentView = mHeaderView.findViewById(R.id.ll_topic_header_content);
        mHeaderImageView.setOnClickListener(this);
        mTopicNameView = (TextView) mHeaderView.findViewById(R.id.tv_topic_name);
        mVisitorCountView = (TextView) mHeaderView.findViewById(R.id.tv_visitor_count);
        mFeedCountView = (TextView) mHeaderView.findViewById(R.id.tv_feed_count);
        mMembersCountView = (TextView) mHeaderView.findViewById(R.id.tv_members_count);
        mDescriptionView = (TextView) mHeaderView.findViewById(R.id.tv_topic_description);
        mNewTagView = (ImageView) mHeaderView.findViewById(R.id.iv_topic_new);
        mFeedAdapter.addHeaderView(mHeaderView);
        mHeaderStickyTitleView = new FeedStickyTitleView(getActivity());
        mHeaderStickyTitleView.hideAvatar();
        mFeedAdapter.addHeaderView(mHeaderStickyTitleView);

        View hotFeedsHeader = View.inflate(mContext, R.layout.fragment_topic_details_hot_header, null);
        TextView hotFeedLabel = (TextView) hotFeedsHeader.findViewById(R.id.tv_hot_feed_label);
        PhotoGridView gridView = (PhotoGridView) hotFeedsHeader.findViewById(R.id.gv_hot_feeds);
        mPostCountView = (TextView) hotFeedsHeader.findViewById(R.id.tv_post_count);
        mHotFeedAdapter = new HotFeedAdapter(getActivity(), gridView, hotFeedLabel);
        gridView.setAdapter(mHotFeedAdapter);
        mFeedAdapter.addHeaderView(hotFeedsHeader);
        mRecyclerView.setAdapter(mFeedAdapter);

        // The avatar from the arguments is shown at once; a non-empty avatar in the first page
        // response replaces it.
        if (!StringDealwith.isNullOrEmpty(mAvatarUrl)) {
            mHeaderImageView.loadImage(ImageUtils.appendScreenSizeSuffix(mAvatarUrl), mImageOptions, null);
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollOffset += dy;
                // The sticky title appears once the header has scrolled past the title bar, e.g. a
                // 600 px header and a 150 px title bar switch at an offset of 450.
                if (mScrollOffset >= mHeaderView.getHeight() - mHeaderHeight) {
                    // Only an already visible sticky title is moved, so the scroll that first
                    // reveals it does not shift it.
                    if (mStickyTitleView.getVisibility() == View.VISIBLE) {
                        moveStickyTitle(-dy);
                    }
                    mStickyTitleView.setVisibility(View.VISIBLE);
                } else {
                    // Back above the threshold, the title bar's padding is reset to the status bar
                    // height and the sticky title is moved back under it.
                    mTitleLayout.setPadding(0, StatusBarHelper.getStatusBarHeight((Context) getActivity()), 0, 0);
                    mStickyTitleView.setPadding(0, mTitleLayout.getHeight(), 0, 0);
                    mStickyTitleView.setVisibility(View.GONE);
                }
                // Fade progress uses the same distance, e.g. offset 225 with 600 and 150 gives
                // 0.5, clamped to the 0 to 1 range.
                float alpha = (float) mScrollOffset / (mHeaderView.getHeight() - mTitleLayout.getHeight());

                if (alpha > 1) {
                    alpha = 1;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                updateTitleAlpha(alpha);
            }
        });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches while a refresh is running, so the list cannot
                // be dragged mid-refresh.
                return mRefreshView.isRefreshing();
            }
        });
    }

    private void updateTitleAlpha(float alpha) {
        if (mTitleLayout != null) {
            // Alpha becomes a two-digit hex prefix, e.g. 0.5 gives 127, "7f", "#7f616AFF"; 0.02
            // gives 5, padded to "05".
            int al = (int) (alpha * 255);
            String hexString = Integer.toHexString(al);
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
            String titleColor = "#" + hexString + "616AFF";
            String textColor = "#" + hexString + "ffffff";
            mTitleLayout.setBackgroundColor(Color.parseColor(titleColor));
            mTitleTextView.setTextColor(Color.parseColor(textColor));
        }
    }

    public void setTitleOffset(int offset) {
        // Clamps the title bar's top padding to the range from mTitlePaddingTop minus
        // mHeaderHeight up to mTitlePaddingTop, e.g. a 150 px bar with 60 px padding allows -90 to
        // 60.
        if (offset <= -mHeaderHeight + mTitlePaddingTop) {
            offset = -mHeaderHeight + mTitlePaddingTop;
        } else if (offset >= mTitlePaddingTop) {
            offset = mTitlePaddingTop;
        }
        mTitleLayout.setPadding(0, offset, 0, 0);
    }

    /**
     * Called with the negated scroll delta, so scrolling down pushes the sticky title and title
     * bar up.
     */
    public void moveStickyTitle(int offset) {
        if (mStickyTitleView == null || mTitleLayout == null) {
            return;
        }

        // Deltas larger than the title bar plus sticky height are ignored, which skips large jumps
        // such as flings to the top.
        if (offset < -(mHeaderHeight + mStickyHeight) || offset > mHeaderHeight + mStickyHeight) {
            return;
        }
        int oldPadding = mStickyTitleView.getPaddingTop();
        int newPadding = oldPadding + offset;
        // The sticky title's padding stays between -mStickyHeight, fully hidden above, and
        // mHeaderHeight, resting under the title bar.
        if (newPadding <= -mStickyHeight) {
            newPadding = -mStickyHeight;
        } else if (newPadding >= mHeaderHeight) {
            newPadding = mHeaderHeight;
        }
        mStickyTitleView.setPadding(0, newPadding, 0, 0);

        // When the new padding passes either limit of this check, the title bar is shifted by the
        // same delta, clamped by setTitleOffset.
        if (newPadding <= mHeaderHeight - mStickyHeight || newPadding > 0) {
            setTitleOffset(mTitleLayout.getPaddingTop() + offset);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is first reported to the instrumentation agent; only the back button is
        // handled, and clicks on the title layout or header image fall through.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_left_btn:
                getActivity().finish();
                break;
        }
    }

    private void loadData(boolean isRefresh) {
        // A topic with no name and no id falls back to a fixed default name before any request is
        // built.
        if (StringDealwith.isNullOrEmpty(mTopicName)) {
            mTopicName = "blued";
        }

        if (isRefresh) {
            mPageIndex = 1;
        }

        if (mPageIndex == 1) {
            mHasMore = true;
        }

        // A load-more past the last page undoes the increment made in onLoadMoreRequested, shows a
        // no-more-data toast and turns load-more off.
        if (!mHasMore && mPageIndex != 1) {
            mPageIndex--;
            AppMethods.showToast(mContext.getResources().getString(R.string.common_nomore_data));
            mRefreshView.onRefreshComplete();
            mFeedAdapter.setEnableLoadMore(false);
            mFeedAdapter.removeAllFooterView();
        } else {
            // A topic id takes priority over the name; results are sorted by "time", and page
            // number and size are sent as strings.
            if (!StringDealwith.isNullOrEmpty(mTopicId)) {
                CommonHttpUtils.getTopicFeedsById(mContext, mTopicResponse, mTopicId, "time", "" + mPageIndex,
                        "" + mPageSize, fragmentActive);
            } else {
                CommonHttpUtils.getTopicFeeds(mContext, mTopicResponse, mTopicName, "time", "" + mPageIndex,
                        "" + mPageSize, fragmentActive);
            }
        }
    }

    /**
     * One shared callback for every time-sorted page; loadFailed tracks only the current request
     * and is cleared when it starts.
     */
    BluedUIHttpResponse mTopicResponse = new BluedUIHttpResponse<BluedEntityA<BluedTopicDetails>>(fragmentActive) {
        boolean loadFailed;

        @Override
        protected void onUIUpdate(BluedEntityA<BluedTopicDetails> entity) {
            handleTopicResponse(entity);
        }

        @Override
        protected void onUIStart() {
            super.onUIStart();
            loadFailed = false;
        }

        protected void handleTopicResponse(BluedEntityA<BluedTopicDetails> entity) {
            // Any code other than 200 closes the host activity.
            if (entity.code == 200) {
                BluedTopicDetails bluedTopicDetails = entity.getSingleData();
                if (bluedTopicDetails != null) {
                    // Only the first page fills the header and replaces the list; later pages are
                    // appended.
                    if (mPageIndex == 1) {
                        if (!TextUtils.isEmpty(bluedTopicDetails.avatar)) {
                            mAvatarUrl = bluedTopicDetails.avatar;
                            mHeaderImageView.loadImage(ImageUtils.appendSizeSuffix(0, bluedTopicDetails.avatar), mImageOptions, null);
                        }
                        if (StringDealwith.isNullOrEmpty(bluedTopicDetails.description)) {
                            mDescriptionView.setVisibility(View.GONE);
                        } else {
                            mDescriptionView.setVisibility(View.VISIBLE);
                            mDescriptionView.setText(bluedTopicDetails.description);
                        }
                        // A server-provided name replaces the requested one and redraws both
                        // titles and the sticky views.
                        if (!StringDealwith.isNullOrEmpty(bluedTopicDetails.name)) {
                            mTopicName = bluedTopicDetails.name;
                            refreshTitle();
                        }
                        // Counts arrive as strings and are parsed to long before formatting; the
                        // post count label repeats the feed total with a localized suffix.
                        mFeedCountView.setText(CommonMethod.formatCount(Long.parseLong(bluedTopicDetails.ticktocks_total)));
                        mVisitorCountView.setText(CommonMethod.formatCount(Long.parseLong(bluedTopicDetails.visited_total)));
                        mMembersCountView.setText(CommonMethod.formatCount(Long.parseLong(bluedTopicDetails.join_total)));
                        mPostCountView.setText(CommonMethod.formatCount(Long.parseLong(bluedTopicDetails.ticktocks_total))
                                + " " + getActivity().getResources().getString(R.string.mine_posts));
                        // The "new" tag is only made visible here, when the flag equals "1".
                        if ("1".equals(bluedTopicDetails.is_new)) {
                            mNewTagView.setVisibility(View.VISIBLE);
                        }
                        mFeedAdapter.setNewData(bluedTopicDetails.tt);
                    } else {
                        mFeedAdapter.addData(bluedTopicDetails.tt);
                    }
                    // With more pages the load-more listener is attached again and the footer
                    // spinner is ended; otherwise load-more is disabled and the footer removed.
                    if (entity.hasMore()) {
                        mHasMore = true;
                        mFeedAdapter.setOnLoadMoreListener(TopicDetailsFragment.this, mRecyclerView);
                        mFeedAdapter.setEnableLoadMore(true);
                        mFeedAdapter.loadMoreComplete();
                    } else {
                        mHasMore = false;
                        mFeedAdapter.setEnableLoadMore(false);
                        mFeedAdapter.removeAllFooterView();
                    }
                } else {
                    // No data on page 1 empties the list; on a later page the index steps back and
                    // paging stops.
                    if (mPageIndex == 1) {
                        mFeedAdapter.setNewData(null);
                    } else {
                        mPageIndex--;
                        mHasMore = false;
                    }
                    mFeedAdapter.setEnableLoadMore(false);
                    mFeedAdapter.removeAllFooterView();
                }
                mFeedAdapter.notifyDataSetChanged();
            } else {
                getActivity().finish();
            }
        }

        @Override
        public boolean onHandleError(int code, String errorMessage, String oriJsonString) {
            // Marks the failure for onUIFinish and leaves error display to the base class.
            loadFailed = true;
            return super.onHandleError(code, errorMessage, oriJsonString);
        }

        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            // Runs after success or failure, so the refresh indicator always stops.
            mRefreshView.onRefreshComplete();
            mRecyclerView.setEnabled(true);

            // A failed page steps the index back so the next load-more asks for the same page
            // again, e.g. page 3 fails, the index returns to 2, and the retry increments it to 3.
            if (loadFailed) {
                if (mPageIndex != 1) {
                    mPageIndex--;
                }
                mFeedAdapter.loadMoreFail();
            }
        }
    };

    @Override
    public void onBlackListDataChanged() {
        // Reloads the time-sorted list from page 1; the hot grid is not reloaded here.
        loadData(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Posted to the list, so the increment and request run on a later message-loop turn
        // instead of inside the adapter's callback.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mPageIndex++;
                loadData(false);
            }
        });
    }

    /**
     * Inner, non-static adapter for the hot grid; it reads the fragment's topic id, name, paging
     * fields and root view.
     */
    public class HotFeedAdapter extends BaseAdapter {
        private PhotoGridView gridView;
        private Context context;
        private TextView labelView;
        /**
         * Replaced as a whole by each non-empty hot response.
         */
        private List<BluedIngWaterfallFeed> feeds = new ArrayList<>();

        LoadOptions imageOptions;

        public HotFeedAdapter(Context context, PhotoGridView gridView, TextView labelView) {
            this.context = context;
            this.gridView = gridView;
            this.labelView = labelView;
            imageOptions = new LoadOptions();
        }

        @Override
        public int getCount() {
            return feeds.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: new cells are inflated once and tagged with their holder, and
            // recycled cells read it back.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_feed_grid, null);
                holder = new ViewHolder();
                holder.photoView = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.photo_view);
                holder.markView = (ImageView) convertView.findViewById(R.id.iv_mark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BluedIngWaterfallFeed waterfallFeed = feeds.get(position);
            // Only the first picture is used as the cover. With no pictures, no image load is
            // started and the cell's image is cleared.
            if (waterfallFeed.feed_pic != null && waterfallFeed.feed_pic.length > 0) {
                String coverPic = waterfallFeed.feed_pic[0];
                holder.photoView.loadImage(coverPic, imageOptions, null);
            } else {
                holder.photoView.cancelLoading();
                holder.photoView.setImageDrawable(null);
            }

            // A voice flag of "1" shows the video mark and takes precedence over the multi-picture
            // mark.
            if ("1".equals(waterfallFeed.feed_is_voice)) {
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setImageResource(R.drawable.icon_feed_video);
            } else if (waterfallFeed.has_more_pic == 1) {
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setImageResource(R.drawable.icon_feed_more_pics);
            } else {
                holder.markView.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so a recycled cell opens the feed it currently
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Copies the grid feed's fields into the shape the details screen takes; the
                    // like count is turned into a string.
                    BluedIngSelfFeed selfFeed = new BluedIngSelfFeed();
                    selfFeed.feed_id = waterfallFeed.feed_id;
                    selfFeed.feed_uid = waterfallFeed.feed_uid;
                    selfFeed.feed_timestamp = waterfallFeed.feed_timestamp;
                    selfFeed.is_videos = waterfallFeed.feed_is_voice;
                    selfFeed.distance = waterfallFeed.distance;
                    selfFeed.feed_pics = waterfallFeed.feed_pic;
                    selfFeed.feed_pics_width = waterfallFeed.feed_pics_width;
                    selfFeed.feed_pics_height = waterfallFeed.feed_pics_height;
                    selfFeed.feed_videos_width = waterfallFeed.feed_videos_width;
                    selfFeed.feed_videos_height = waterfallFeed.feed_videos_height;
                    selfFeed.feed_videos = waterfallFeed.feed_videos;
                    selfFeed.feed_dig = "" + waterfallFeed.feed_dig;
                    selfFeed.liked = waterfallFeed.liked;
                    FeedDetailsFragment.start(context, waterfallFeed.feed_id, selfFeed, "", 0);
                }
            });

            return convertView;
        }

        class ViewHolder {
            AutoAttachRecyclingImageView photoView;
            ImageView markView;
        }

        public void loadHotFeeds() {
            // Builds the same request as loadData but with the "hot" sort, using the fragment's
            // current page index and size.
            if (!StringDealwith.isNullOrEmpty(mTopicId)) {
                CommonHttpUtils.getTopicFeedsById(context, feedsResponse, mTopicId, "hot",
                        "" + mPageIndex, "" + mPageSize, TopicDetailsFragment.this.fragmentActive);
            } else {
                CommonHttpUtils.getTopicFeeds(context, feedsResponse, mTopicName, "hot",
                        "" + mPageIndex, "" + mPageSize, TopicDetailsFragment.this.fragmentActive);
            }
        }

        /**
         * Callback for the hot request; its loadFailed flag is separate from the time-sorted one.
         */
        BluedUIHttpResponse feedsResponse = new BluedUIHttpResponse<BluedEntityA<BluedTopicDetails>>(TopicDetailsFragment.this.fragmentActive) {
            boolean loadFailed;

            @Override
            protected void onUIUpdate(BluedEntityA<BluedTopicDetails> entity) {
                handleHotResponse(entity);
            }

            @Override
            protected void onUIStart() {
                super.onUIStart();
                loadFailed = false;
            }

            protected void handleHotResponse(BluedEntityA<BluedTopicDetails> entity) {
                if (entity.code == 200) {
                    BluedTopicDetails bluedTopicDetails = entity.getSingleData();
                    // A non-empty list replaces the grid's contents and shows it; a null or empty
                    // result hides the grid and its label.
                    if (bluedTopicDetails != null && bluedTopicDetails.tt.size() > 0) {
                        feeds.clear();
                        feeds.addAll(bluedTopicDetails.tt);
                        gridView.setVisibility(View.VISIBLE);
                        labelView.setVisibility(View.VISIBLE);
                    } else {
                        gridView.setVisibility(View.GONE);
                        labelView.setVisibility(View.GONE);
                    }
                    HotFeedAdapter.this.notifyDataSetChanged();
                    // After each successful update, the root view is made focusable and takes
                    // focus.
                    mRootView.setFocusable(true);
                    mRootView.setFocusableInTouchMode(true);
                    mRootView.requestFocus();
                } else {
                    gridView.setVisibility(View.GONE);
                    labelView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onHandleError(int code, String errorMessage, String oriJsonString) {
                loadFailed = true;
                return super.onHandleError(code, errorMessage, oriJsonString);
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();

                // A failed request hides the grid and its label, whatever was shown before.
                if (loadFailed) {
                    gridView.setVisibility(View.GONE);
                    labelView.setVisibility(View.GONE);
                }
            }
        };
    }
}
