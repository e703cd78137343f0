/*
 * Shows the feed of followed users in a pull-to-refresh list, with a header of pending posts and a
 * reply bar with an emoji keyboard for commenting on feeds. Pages are fetched with
 * getUserTicktocks using pageNumber and pageSize, and every response passes through
 * handleFeedResponse, which replaces the list on page 1 and appends otherwise; a copy cached under
 * FEED_CACHE_KEY is shown while the first refresh runs. The sum titleHeight + headerHeight is the
 * full top offset that drives a collapsing sticky title and app bar through applyStickyOffset and
 * applyAppBarOffset. The pullingDown flag freezes that offset logic during a refresh. Observers
 * are registered when the root view is first built and removed in onDestroy.
 */
package com.bramevo.international.ui.feed.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.utils.FileCache;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.view.OnDistanceScrollListener;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshBase;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.customview.FeedSendListView;
import com.bramevo.international.customview.FeedStickyTitleView;
import com.bramevo.international.customview.emoji.manager.Emoji;
import com.bramevo.international.customview.emoji.view.EmojiKeyboardLayout;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.adapter.FeedSendAdapter;
import com.bramevo.international.ui.feed.adapter.HotFeedListAdapter;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.feed.model.FeedComment;
import com.bramevo.international.ui.feed.observer.FeedDataObserver;
import com.bramevo.international.ui.find.observer.FeedRefreshObserver;
import com.bramevo.international.ui.find.observer.FeedReplyObserver;
import com.bramevo.international.ui.find.observer.NewFeedSynObserver;
import com.bramevo.international.ui.home.HomeTabClick;
import com.bramevo.international.ui.msg.MsgMethodsOther;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.customview.Emotion;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;

public class AttentionFeedFragment extends KeyBoardFragment implements FeedDataObserver.IFeedDataObserver, FeedRefreshObserver.IFeedRefreshObserver, NewFeedSynObserver.INewFeedObserver, HomeTabClick.TabClickListener, SlideResultListener {
    /**
     * True while a pull refresh or its settling phase runs. While it is set, sticky offsets are
     * ignored, scroll deltas are dropped and touches are turned into ACTION_UP. It is cleared 300
     * ms after the RESET pull event, or at once by onLoadMore.
     */
    private boolean pullingDown = false;
    /**
     * Kept across onCreateView calls so the layout, listeners and observer registrations are
     * created only once.
     */
    private View rootView;
    private BaseFragment parentFragment;
    private Context context;
    private LayoutInflater layoutInflater;
    private View newFeedHeader;
    private LinearLayout bottomEditView;
    /**
     * Emoji insertion is refused when it would push the text past this many characters.
     */
    private int maxInputLength = 256;
    private TextView sendButton;
    public ImageView expressionButton;
    public KeyboardListenLinearLayout keyboardLayout;
    public EditText editView;
    private HotFeedListAdapter feedListAdapter;
    private RenrenPullToRefreshListView pullToRefreshListView;
    private AppBarLayout appBarLayout;
    /**
     * Set to 44dp in initViews, but setAppBarLayout also writes it, so whichever of the two runs
     * last decides the value used for every offset.
     */
    private int titleHeight;
    private ListView listView;
    /**
     * One-based page index. Load-more increments it first, and it is stepped back when a request
     * errors, returns an empty page, or is refused because hasMore is false.
     */
    private int pageNumber;
    private int pageSize = 10;
    /**
     * Copied from the last non-empty response. When it is false, a load-more beyond page 1 is
     * cancelled locally without a request.
     */
    private boolean hasMore = true;
    private FeedStickyTitleView stickyTitleView;
    /**
     * 68dp. Together with titleHeight it gives the full top offset used for list margin, list
     * padding and the sticky clamps.
     */
    private int headerHeight;
    private String feedType = "follows";
    private String distanceLimit = "500";
    /**
     * Filled in by loadCachedFeeds and sent with every comment, so it stays null until that runs
     * 500 ms after the views are built.
     */
    private String timezoneOffset;
    private Dialog loadingDialog;
    private EmojiKeyboardLayout emojiLayout;
    private Emotion emotion;
    private RoundedImageView headerImage;
    private TextView msgNumView;
    private LinearLayout newFeedLayout;
    public FeedSendListView feedSendListView;
    public FeedSendAdapter feedSendAdapter;
    private View keyboardView;

    /**
     * The list's top margin switches between the full offset (while refreshing) and 0 (when the
     * list padding takes over the offset instead).
     */
    private FrameLayout.LayoutParams listLayoutParams;
    /** Where the last page of the feed is kept, and read back to show before the refresh. */
    private static final String FEED_CACHE_KEY = "attentionFeed";

    /**
     * Leaves parentFragment null.
     */
    public AttentionFeedFragment() {
    }

    /**
     * Keeps a reference to the hosting fragment.
     */
    @SuppressLint("ValidFragment")
    public AttentionFeedFragment(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Position + 1 skips the new-feed header, which occupies list position 0. The scroll takes 300
     * ms and is posted through postIfActive.
     */
    @Override
    public void onSlideResult(final int position) {
        if (listView != null) {
            postIfActive(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(position + 1, 0, 300);
                }
            });
        }
    }

    /**
     * The first call inflates the layout and wires everything, including the three observer
     * registrations that onDestroy undoes. Later calls reuse rootView after detaching it from its
     * old parent, because a view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed_list_attention, null);
            initViews();
            initKeyboard(emojiLayout, keyboardLayout, editView);
            setClickListeners();
            FeedRefreshObserver.getInstance().registerObserver(this);
            NewFeedSynObserver.getInstance().registerObserver(this);
            FeedDataObserver.getInstance().addObserver(this);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Registers for "feed" tab clicks each time the page becomes visible. The removal happens only
     * in onDestroy.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            HomeTabClick.addTabClickListener("feed", this, this);
        }
    }

    private void initKeyboard(View emojiLayout, KeyboardListenLinearLayout keyboardLayout, EditText editView) {
        super.initEmojiKeyboard(emojiLayout, keyboardLayout, editView);
    }

    private void setClickListeners() {
        expressionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentionFeedFragment.this.toggleEmojiKeyboard();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String replyFeedId = feedListAdapter.getReplyCommentId();
                String resultCommentText = BluedCommonUtils.applyAtMentions(editView.getText().toString(), feedListAdapter.getAtUserMap());
                if (!TextUtils.isEmpty(resultCommentText.trim())) {
                    if (!TextUtils.isEmpty(replyFeedId)) {
                        CommonHttpUtils.postTicktockComment(context, commentResponse, feedListAdapter.getReplyFeedId(), resultCommentText, timezoneOffset, "1", replyFeedId, "", fragmentActive);
                    } else {
                        CommonHttpUtils.postTicktockComment(context, commentResponse, feedListAdapter.getReplyFeedId(), resultCommentText, timezoneOffset, "0", "", "", fragmentActive);
                    }
                } else {
                    AppMethods.showToast(R.string.feed_null);
                }
            }
        });
    }

    /**
     * Parses the JSON cached under FEED_CACHE_KEY and shows it only when it holds at least one
     * feed, so an empty or missing cache leaves the adapter untouched. Malformed JSON is caught
     * and logged. The timezone value is computed afterwards in either case, from the default
     * zone's raw offset divided by 1000 and formatted with Integer.toBinaryString.
     */
    private void loadCachedFeeds() {
        try {
            String previousData = FileCache.readCache(FEED_CACHE_KEY);
            BluedEntityA<BluedIngSelfFeed> previousObject = new Gson().fromJson(previousData, new TypeToken<BluedEntityA<BluedIngSelfFeed>>() {
            }.getType());
            if (previousObject != null && previousObject.data != null && previousObject.data.size() > 0) {
                feedListAdapter.setFeedList(previousObject.data);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        timezoneOffset = Integer.toBinaryString(Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
    }

    /**
     * Acts only while the bar is showing, so observers are not told "not replying" again when it
     * is already hidden.
     */
    public void hideReplyPanel() {
        if (bottomEditView != null && bottomEditView.getVisibility() != View.GONE) {
            bottomEditView.setVisibility(View.GONE);
            emojiLayout.setVisibility(View.GONE);
            FeedReplyObserver.getInstance().notifyReplyState(false);
        }
    }

    private void initViews() {
        loadingDialog = CommonMethod.getLoadingDialog(context);
        stickyTitleView = (FeedStickyTitleView) rootView.findViewById(R.id.ll_sticky_title);
        // The sticky title starts with top padding equal to titleHeight, which is the fully
        // expanded value that applyStickyOffset clamps to.
        headerHeight = DensityUtils.dip2px(getActivity(), 68);
        titleHeight = DensityUtils.dip2px(getActivity(), 44);
        stickyTitleView.setPadding(0, titleHeight, 0, 0);
        bottomEditView = (LinearLayout) rootView.findViewById(R.id.bottom_edit_view);
        sendButton = (TextView) rootView.findViewById(R.id.send_btn);
        keyboardLayout = (KeyboardListenLinearLayout) rootView.findViewById(R.id.keyboardRelativeLayout);
        editView = (EditText) rootView.findViewById(R.id.edit_view_public);
        expressionButton = (ImageView) rootView.findViewById(R.id.expression_btn);
        emojiLayout = (EmojiKeyboardLayout) rootView.findViewById(R.id.emoticon_layout);
        layoutInflater = LayoutInflater.from(context);
        newFeedHeader = layoutInflater.inflate(R.layout.fragment_new_feed_header, null);
        feedSendListView = (FeedSendListView) newFeedHeader.findViewById(R.id.feed_send_list);
        headerImage = (RoundedImageView) newFeedHeader.findViewById(R.id.header_view);
        msgNumView = (TextView) newFeedHeader.findViewById(R.id.msg_num);
        newFeedLayout = (LinearLayout) newFeedHeader.findViewById(R.id.new_feed_linearLayout);
        feedSendAdapter = new FeedSendAdapter(context);
        feedSendListView.setAdapter(feedSendAdapter);
        pullToRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        pullToRefreshListView.setRefreshEnabled(true);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        pullToRefreshListView.setIfIgnoreFirstScroll(true);
        listView.setClipToPadding(false);
        listLayoutParams = (FrameLayout.LayoutParams) pullToRefreshListView.getLayoutParams();
        // Pushes the list below the title and header so the header row is not hidden under the
        // sticky title at start.
        listLayoutParams.setMargins(0, titleHeight + headerHeight, 0, 0);
        feedListAdapter = new HotFeedListAdapter(getActivity(), this, fragmentActive, listView, "NearbyFeedFragment", editView);
        feedListAdapter.setSlideResultListener(this);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        listView.addHeaderView(newFeedHeader);
        listView.setAdapter(feedListAdapter);
        // While pulling or refreshing, the offset moves into the list margin and the title is
        // expanded first, because applyStickyOffset ignores calls once pullingDown is set. On
        // RESET after a pull, the offset moves back into padding so rows scroll under the title.
        // The first row is pinned at the offset, and pullingDown clears 300 ms later so the layout
        // can settle.
        pullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State event, PullToRefreshBase.Mode direction) {
                if (event == PullToRefreshBase.State.PULL_TO_REFRESH || event == PullToRefreshBase.State.REFRESHING) {
                    applyStickyOffset(titleHeight + headerHeight);
                    pullingDown = true;
                    listLayoutParams.setMargins(0, titleHeight + headerHeight, 0, 0);
                    listView.setPadding(0, 0, 0, 0);
                } else if (event == PullToRefreshBase.State.RESET && pullingDown && listView.getChildAt(0) != null) {
                    listLayoutParams.setMargins(0, 0, 0, 0);
                    listView.setPadding(0, titleHeight + headerHeight, 0, 0);
                    listView.getChildAt(0).setTop(titleHeight + headerHeight);
                    listView.setSelectionFromTop(0, titleHeight + headerHeight);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullingDown = false;
                        }
                    }, 300L);
                }
            }
        });
        // When the first row rests exactly at the full offset, the title is re-expanded. Otherwise
        // the id value the listener reports is applied as an offset delta, except while refreshing
        // or when it is 0.
        OnDistanceScrollListener scrollListener = new OnDistanceScrollListener();
        scrollListener.setScrollDistanceListener(new OnDistanceScrollListener.ScrollDistanceListener() {
            @Override
            public void onScrollDistance(int id, int distance) {
                if (!pullingDown) {
                    if (listView != null && listView.getCount() > 0 && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == titleHeight + headerHeight) {
                        applyStickyOffset(titleHeight + headerHeight);
                    } else if ((!pullToRefreshListView.isRefreshing()) && id != 0) {
                        applyStickyOffset(id);
                    }
                }
            }
        });
        pullToRefreshListView.setOnScrollListener(scrollListener);
        // During a pull, each touch is rewritten to ACTION_UP and consumed, which ends any drag
        // the list is tracking.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pullingDown) {
                    event.setAction(MotionEvent.ACTION_UP);
                    listView.onTouchEvent(event);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // 500 ms after setup, a refresh starts and the cached page is shown in the same step, so
        // the list has content while the network request runs.
        pullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.setRefreshing();
                loadCachedFeeds();
            }
        }, 500);
        // A pull refresh restarts at page 1. A load-more advances the page and clears pullingDown
        // so scroll-driven title movement keeps working.
        pullToRefreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;
                pullingDown = true;
                requestFeeds(false);
            }

            @Override
            public void onLoadMore() {
                pageNumber++;
                pullingDown = false;
                requestFeeds(false);
            }
        });
        emotion = new Emotion(context);
        emojiLayout.setFragmentManager(getChildFragmentManager());
        // An emoji is inserted at the cursor only if the total stays within maxInputLength. For
        // example, 255 characters plus a 2-character emoji gives 257, so the emoji is dropped. The
        // delete button forwards a KEYCODE_DEL key event to the edit field, which deletes like the
        // soft keyboard does.
        emojiLayout.setEmojiCallback(new EmojiKeyboardLayout.EmojiCallback() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                SpannableString spannableString = new SpannableString(emoji.getUnicode());
                if (editView.getText().length() + spannableString.length() <= maxInputLength) {
                    editView.getText().insert(editView.getSelectionStart(), spannableString);
                }
            }

            @Override
            public void onDeleteClick() {
                KeyEvent keyEvent = new KeyEvent(0, 67);
                editView.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
            }
        });
        keyboardView = rootView.findViewById(R.id.keyboard_view);

        // Tapping the pending-posts header opens the notifications screen.
        newFeedHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgMethodsOther.openNotifications(context);
            }
        });
    }

    /**
     * Re-syncs both adapters, the reply panel, the title avatar and the expanded title state
     * before super.onResume.
     */
    @Override
    public void onResume() {
        if (feedListAdapter != null) {
            feedListAdapter.notifyDataSetChanged();
        }
        if (feedSendListView != null) {
            feedSendListView.setFocusable(false);
            refreshSendAdapter();
        }
        if (emojiLayout != null && bottomEditView != null && keyboardView != null) {
            updateReplyPanel();
        }
        if (stickyTitleView != null) {
            stickyTitleView.refreshAvatar();
        }
        applyStickyOffset(titleHeight + headerHeight);
        super.onResume();
    }

    /**
     * Passing true forces page 1, but every caller shown here passes false. Page 1 always resets
     * hasMore to true. For a later page with hasMore false, the increment is undone (3 goes back
     * to 2), a "no more" toast is shown and both loading indicators are stopped without sending a
     * request.
     */
    private void requestFeeds(boolean setting) {
        ChatHelperV4.getInstance().cancelNotification(8L);
        if (setting) {
            pageNumber = 1;
        }
        if (pageNumber == 1) {
            hasMore = true;
        }
        if (!hasMore && pageNumber != 1) {
            pageNumber--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.onLoadMoreComplete();
        } else {
            CommonHttpUtils.getUserTicktocks(context, feedListResponse, UserInfo.getInstance().getLoginResult().getUid(), feedType, pageNumber + "", pageSize + "", "",
                    BluedPreferences.getLongitude(), BluedPreferences.getLatitude(), distanceLimit, fragmentActive);
        }

    }

    /**
     * On a cancelled result, request 1 appends a space to the edit field, and super is not called.
     * Otherwise request 0 hands a returned feed_id to the adapter, and request 1 applies the @
     * selection and reopens the keyboard after 100 ms.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1) {
                editView.append(" ");
            }
        } else {
            switch (requestCode) {
                case 0: {
                    if (data != null) {
                        String feedId = data.getStringExtra("feed_id");
                        if (feedId != null) {
                            handleFeedIdResult(feedId);
                        }
                    }
                    break;
                }
                case 1: {
                    if (data != null && feedListAdapter != null) {
                        feedListAdapter.handleAtResult(data);
                    }
                    postDelayedIfActive(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardTool.showKeyboard(getActivity());
                        }
                    }, 100);
                    break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards the id to the adapter's onFeedDeleted; nothing happens before the adapter exists.
     */
    private void handleFeedIdResult(String feedId) {
        if (feedListAdapter != null) {
            feedListAdapter.onFeedDeleted(feedId);
        }
    }

    /**
     * Types 0 to 3 all rebuild the pending-posts list, and any other type does nothing. Type 2
     * also puts the given feed at the top of the main list on the UI thread.
     */
    @Override
    public void onFeedJump(final BluedIngSelfFeed bluedIngSelfFeed, int type) {
        switch (type) {
            case 0: {
                refreshSendAdapter();
                break;
            }
            case 1: {
                refreshSendAdapter();
                break;
            }
            case 2: {
                if (feedListAdapter != null && bluedIngSelfFeed != null) {
                    AppInfo.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            feedListAdapter.addFeedToTop(bluedIngSelfFeed);
                            feedListAdapter.notifyDataSetChanged();
                        }
                    });
                }
                refreshSendAdapter();
                break;
            }
            case 3: {
                refreshSendAdapter();
                break;
            }
        }
    }

    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /**
     * Setting the same adapter again on the UI thread makes the pending-posts list rebuild its
     * rows.
     */
    private void refreshSendAdapter() {
        if (feedSendListView != null && feedSendAdapter != null) {
            AppInfo.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    feedSendListView.setAdapter(feedSendAdapter);
                }
            });
        }
    }

    /**
     * Undoes the registrations made in onCreateView and setUserVisibleHint.
     */
    @Override
    public void onDestroy() {
        FeedRefreshObserver.getInstance().unregisterObserver(this);
        NewFeedSynObserver.getInstance().unregisterObserver(this);
        HomeTabClick.removeTabClickListener("feed", this, this);
        FeedDataObserver.getInstance().removeObserver(this);
        super.onDestroy();
    }

    /**
     * Acts only while FeedFragment.currentPage is 0. State -3 shows the reply bar and an overlay;
     * touching the overlay hides the keyboard, the emoji panel and the bar, reports "not replying"
     * 100 ms later, and returns false so the touch still reaches views below.
     */
    @Override
    public void onKeyboardStateChanged(int id) {
        if (FeedFragment.currentPage == 0) {
            switch (id) {
                case -4: {
                    FeedReplyObserver.getInstance().notifyReplyState(true);
                    editView.requestFocus();
                    break;
                }
                case -3: {
                    bottomEditView.setVisibility(View.VISIBLE);
                    emojiLayout.setVisibility(View.GONE);
                    editView.requestFocus();
                    FeedReplyObserver.getInstance().notifyReplyState(true);
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            KeyboardTool.hideKeyboard(getActivity());
                            emojiLayout.setVisibility(View.GONE);
                            bottomEditView.setVisibility(View.GONE);
                            AppInfo.getUIHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FeedReplyObserver.getInstance().notifyReplyState(false);
                                }
                            }, 100L);
                            return false;
                        }
                    });
                    // The anchor row's screen position is taken now, and it is compared with the
                    // bar 50 ms later, after the keyboard has moved the layout. The scroll
                    // distance is the anchor's bottom minus the bar's top. For example, an anchor
                    // at 900 px with height 120 px and a bar at 700 px gives a 320 px upward
                    // scroll over 1000 ms. The title is adjusted by the negated distance only when
                    // the first row's top lies between 0 and that negated distance.
                    if (feedListAdapter.replyAnchorView != null) {
                        final int[] location = new int[2];
                        if (listView != null) {
                            feedListAdapter.replyAnchorView.getLocationOnScreen(location);
                        }
                        // scroll the replied item so that it ends right above the input bar
                        AppInfo.getUIHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (feedListAdapter.replyAnchorView != null) {
                                    int[] commentLocation = new int[2];
                                    bottomEditView.getLocationOnScreen(commentLocation);
                                    int mainWindowScrollY = location[1] + feedListAdapter.replyAnchorView.getHeight() - commentLocation[1];
                                    listView.smoothScrollBy(mainWindowScrollY, 1000);
                                    if (listView.getChildAt(0) != null && listView.getChildAt(0).getTop() >= 0 && listView.getChildAt(0).getTop() <= -mainWindowScrollY) {
                                        applyStickyOffset(-mainWindowScrollY);
                                    }
                                }
                            }
                        }, 50);
                    }
                    break;
                }
                case -2: {
                    updateReplyPanel();
                    break;
                }
            }
        }
    }

    /**
     * The bar stays up while the emoji panel is showing; otherwise the bar and overlay hide and
     * the reply anchor is cleared. If the first row sits within the top offset zone, the title is
     * expanded again.
     */
    private void updateReplyPanel() {
        if (emojiLayout.getVisibility() != View.VISIBLE) {
            bottomEditView.setVisibility(View.GONE);
            keyboardView.setVisibility(View.GONE);
            FeedReplyObserver.getInstance().notifyReplyState(false);
            if (feedListAdapter != null) {
                feedListAdapter.replyAnchorView = null;
            }
        }
        if (listView != null && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() >= 0 && listView.getChildAt(0).getTop() <= titleHeight + headerHeight) {
            applyStickyOffset(titleHeight + headerHeight);
        }
    }

    /**
     * Only the "feed" tag triggers a refresh, and a double click behaves the same as a single
     * click.
     */
    @Override
    public void onTabClick(String tag) {
        if ("feed".equals(tag)) {
            startPullRefresh();
        }
    }

    @Override
    public void onTabDoubleClick(String tag) {
        onTabClick(tag);
    }

    /**
     * Ignored while a pull is already running. It jumps to the top and expands the title before
     * setting pullingDown, since applyStickyOffset ignores calls after that. After 100 ms the
     * offset moves from padding to margin, and after 500 ms refreshing starts.
     */
    public void startPullRefresh() {
        if (pullToRefreshListView != null && listView != null && !pullingDown) {
            listView.setSelection(0);
            if (listView.getChildAt(0) != null) {
                listView.getChildAt(0).setTop(titleHeight + headerHeight);
            }
            applyStickyOffset(titleHeight + headerHeight);
            pullingDown = true;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listLayoutParams.setMargins(0, titleHeight + headerHeight, 0, 0);
                    listView.setPadding(0, 0, 0, 0);
                }
            }, 100);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.setRefreshing();
                }
            }, 500);
        }
    }

    /**
     * Also overwrites titleHeight, so every offset computation uses the height passed in here.
     */
    public void setAppBarLayout(AppBarLayout appBarLayout, int height) {
        this.appBarLayout = appBarLayout;
        this.titleHeight = height;
    }

    /**
     * Clamps the app bar's top padding to the range from -titleHeight to 0. With titleHeight 132
     * px, an offset of -200 becomes -132, an offset of 50 becomes 0, and -40 stays -40.
     * appBarLayout must be set first; the shown caller checks it.
     */
    public void applyAppBarOffset(int offset) {
        int appBarPaddingTop;
        if (offset <= -titleHeight) {
            appBarPaddingTop = -titleHeight;
        } else if (offset >= 0) {
            appBarPaddingTop = 0;
        } else {
            appBarPaddingTop = offset;
        }
        appBarLayout.setPadding(0, appBarPaddingTop, 0, 0);
    }

    // moves the sticky title by the scrolled offset and lets the app bar follow once the title is collapsed
    public void applyStickyOffset(int offset) {
        // Does nothing while pullingDown, before the views or app bar exist, or when the offset
        // exceeds the full offset in either direction. The title padding is clamped between
        // -headerHeight and titleHeight. With titleHeight 132 and headerHeight 204, startOffset is
        // -72. From 132, an offset of -100 gives 32 and the app bar stays put. A further -150
        // gives -118, which is past -72, so the app bar gets -118 - (-72) = -46.
        if (stickyTitleView != null && appBarLayout != null && !pullingDown && offset >= -(titleHeight + headerHeight) && offset <= titleHeight + headerHeight) {
            int title_paddingTop = stickyTitleView.getPaddingTop() + offset;
            if (title_paddingTop <= -headerHeight) {
                title_paddingTop = -headerHeight;
            } else if (title_paddingTop >= titleHeight) {
                title_paddingTop = titleHeight;
            }
            stickyTitleView.setPadding(0, title_paddingTop, 0, 0);
            int startOffset = titleHeight - headerHeight;
            if (!((appBarLayout.getPaddingTop() == 0 && title_paddingTop > startOffset && offset < 0) || (title_paddingTop > startOffset && title_paddingTop <= 0))) {
                if (stickyTitleView.getPaddingTop() != titleHeight) {
                    applyAppBarOffset(stickyTitleView.getPaddingTop() - startOffset);
                } else {
                    applyAppBarOffset(appBarLayout.getPaddingTop() + offset);
                }
            }
        }
    }

    /**
     * Any feed refresh notification re-expands the title and app bar.
     */
    @Override
    public void onFeedRefresh(String feedId) {
        applyStickyOffset(titleHeight + headerHeight);
    }

    @Override
    public void onFeedChanged(String feedId, String feedData) {

    }

    @Override
    public void onFeedOperated(String feedId, int opType) {

    }

    @Override
    public void onCommentChanged(FeedComment comment) {
    }

    /**
     * Built with FEED_CACHE_KEY, the same key loadCachedFeeds reads. Cached and fresh results both
     * go through handleFeedResponse.
     */
    BluedUIHttpResponse feedListResponse = new BluedUIHttpResponse<BluedEntityA<BluedIngSelfFeed>>(FEED_CACHE_KEY, fragmentActive) {
        @Override
        protected void onUICache(BluedEntityA<BluedIngSelfFeed> bluedEntityA) {
            renderCachedFeeds(bluedEntityA);
        }

        @Override
        protected void onUIUpdate(BluedEntityA<BluedIngSelfFeed> bluedEntityA) {
            renderUpdatedFeeds(bluedEntityA);
        }

        protected void renderCachedFeeds(BluedEntityA<BluedIngSelfFeed> result) {
            handleFeedResponse(result);
        }

        protected void renderUpdatedFeeds(BluedEntityA<BluedIngSelfFeed> result) {
            handleFeedResponse(result);
        }

        // Steps the page back so the next load-more asks for the same page again; page 1 is left
        // alone.
        @Override
        public boolean onHandleError(int errorCode, String errorMessage, String errorData) {
            if (pageNumber != 1) {
                pageNumber--;
            }
            return super.onHandleError(errorCode, errorMessage, errorData);
        }

        // Stops both loading indicators after every request, whether it succeeded or failed.
        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.onLoadMoreComplete();
        }
    };

    /**
     * A non-empty result sets hasMore and shows or hides auto load-more accordingly, then replaces
     * the list on page 1 or appends to it on later pages. An empty result still replaces the list
     * on page 1. On a later page it steps the page back, so an empty page 3 leaves pageNumber at
     * 2. An empty result shows the "no more" toast in both cases.
     */
    public void handleFeedResponse(BluedEntityA<BluedIngSelfFeed> result) {
        if (result.hasData()) {
            if (result.hasMore()) {
                hasMore = true;
                pullToRefreshListView.showAutoLoadMore();
            } else {
                hasMore = false;
                pullToRefreshListView.hideAutoLoadMore();
            }
            if (pageNumber == 1) {
                feedListAdapter.setFeedList(result.data);
            } else {
                feedListAdapter.appendFeedList(result.data);
            }
        } else {
            if (pageNumber == 1) {
                feedListAdapter.setFeedList(result.data);
            }
            if (pageNumber != 1) {
                pageNumber--;
            }
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
        }
    }

    /**
     * The loading dialog opens when sending starts and closes on finish.
     */
    BluedUIHttpResponse<BluedEntityA<FeedComment>> commentResponse = new BluedUIHttpResponse<BluedEntityA<FeedComment>>(fragmentActive) {
        @Override
        protected void onUIUpdate(BluedEntityA<FeedComment> bluedEntityA) {
            handleCommentSent(bluedEntityA);
        }

        @Override
        public void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        // Only a returned comment updates the UI. The comment is added to the adapter, the field
        // is cleared, and the keyboard, emoji panel and bar are hidden before observers are told
        // replying has ended.
        protected void handleCommentSent(BluedEntityA<FeedComment> result) {
            FeedComment feedComment = result.getSingleData();
            if (feedComment != null) {
                feedListAdapter.addReplyComment(feedComment);
                editView.setHint("");
                editView.setText("");
                AppMethods.showToast(getString(R.string.send_successful));
                KeyboardTool.hideKeyboard(getActivity());
                emojiLayout.setVisibility(View.GONE);
                bottomEditView.setVisibility(View.GONE);
                FeedReplyObserver.getInstance().notifyReplyState(false);
            }
        }

        @Override
        public void onUIFinish() {
            super.onUIFinish();
            CommonMethod.closeDialog(loadingDialog);
        }
    };
}
