/*
 * Shows one user's feed timeline with pull-to-refresh and paging, plus a bottom reply box with an
 * emoji keyboard for commenting on a feed. start opens it with uid and nickname, and onCreateView
 * builds the views once. The pull-down listener sets page and calls loadFeeds, whose response
 * flows through renderFeeds into the adapter, replacing the list on page 1 and appending it
 * otherwise. The listener, loadFeeds, renderFeeds and the error handler share page and hasMore,
 * and each rolls page back when a page fails or comes back empty. The adapter holds the reply
 * target; keyboard state changes show or hide the reply panel, and a successful send inserts the
 * comment into the adapter and closes the panel.
 */
package com.bramevo.international.ui.user.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.customview.CommonTopTitleNoTrans;
import com.bramevo.international.customview.emoji.manager.Emoji;
import com.bramevo.international.customview.emoji.view.EmojiKeyboardLayout;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.adapter.HotFeedListAdapter;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.feed.model.FeedComment;
import com.bramevo.international.ui.find.observer.FeedReplyObserver;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Calendar;

@SuppressLint({"ValidFragment"})
public class UserFeedFragment extends KeyBoardFragment implements View.OnClickListener, SlideResultListener {
    // An overlay shown with the reply panel; touching it hides the keyboard, the emoji layout and
    // the panel.
    private View keyboardView;
    private EmojiKeyboardLayout emojiLayout;
    public KeyboardListenLinearLayout keyboardLayout;
    public ImageView expressionButton;
    public EditText editText;
    private Context context;
    private View rootView;
    private HotFeedListAdapter adapter;
    private TextView sendButton;

    private Dialog loadingDialog;
    private LinearLayout bottomEditView;
    private String uid;
    private String nickname;
    private ListView listView;
    private RenrenPullToRefreshListView pullListView;
    // Binary string of the raw time-zone offset that every feed and comment request sends; it is
    // null until the delayed setup task runs updateTimezone.
    private String timezoneOffset;
    // One-based number of the last page requested; it rises before a load-more and drops back when
    // that page fails or is empty, so it tracks the last page actually shown.
    private int page;
    // Upper limit, in UTF-16 chars, that emoji insertion keeps the edit text within.
    private int maxLength = 256;
    private int pageSize = 10;
    // Server flag for further pages; it is reset to true for page 1 so a refresh still works after
    // the end was reached.
    private boolean hasMore = true;

    // Cached and fresh results both pass through renderFeeds, so the same paging rules apply to
    // both.
    BluedUIHttpResponse feedResponse = new BluedUIHttpResponse<BluedEntityA<BluedIngSelfFeed>>("attentionFeed", fragmentActive) {


        @Override
        protected void onUICache(BluedEntityA<BluedIngSelfFeed> entity) {
            renderCache(entity);
        }

        @Override
        protected void onUIUpdate(BluedEntityA<BluedIngSelfFeed> entity) {
            renderUpdate(entity);
        }

        protected void renderCache(BluedEntityA<BluedIngSelfFeed> bluedEntityA) {
            renderFeeds(bluedEntityA);
        }

        protected void renderUpdate(BluedEntityA<BluedIngSelfFeed> bluedEntityA) {
            renderFeeds(bluedEntityA);
        }

        @Override
        public boolean onHandleError(int errorCode, String errorMessage, String dataError) {
            // Undoes the increment from onLoadMore: a failing page 3 sets page back to 2, so the
            // next load-more asks for 3 again. Page 1 is left alone because a refresh sets it
            // anyway.
            if (page != 1) {
                page--;
            }
            return super.onHandleError(errorCode, errorMessage, dataError);
        }


        @Override
        protected void onUIFinish() {
            // Both completion calls are made because this response serves both a refresh and a
            // load-more.
            super.onUIFinish();
            pullListView.onRefreshComplete();
            pullListView.onLoadMoreComplete();
        }
    };

    BluedUIHttpResponse commentResponse = new BluedUIHttpResponse<BluedEntityA<FeedComment>>(fragmentActive) {

        protected void handleComment(BluedEntityA<FeedComment> bluedEntityA) {
            // When no comment comes back nothing is cleared, so the typed text and the panel stay
            // open for another try.
            FeedComment comment = bluedEntityA.getSingleData();
            if (comment != null) {
                adapter.addReplyComment(comment);
                editText.setHint("");
                editText.setText("");
                AppMethods.showToast(getString(R.string.send_successful));
                KeyboardTool.hideKeyboard(getActivity());
                emojiLayout.setVisibility(View.GONE);
                bottomEditView.setVisibility(View.GONE);
                FeedReplyObserver.getInstance().notifyReplyState(false);
            }
        }

        @Override
        public void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        public void onUIFinish() {
            super.onUIFinish();
            CommonMethod.closeDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntityA<FeedComment> entity) {
            handleComment(entity);
        }
    };

    public static void start(Context context, String uid, String nickname) {
        // Does nothing when isFastClick reports a quick repeat, so a double tap opens one screen.
        if (!isFastClick()) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("nickname", nickname);
            TerminalActivity.showFragment(context, UserFeedFragment.class, bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        // The views are built once per instance; on later calls the cached root is detached from
        // its old parent first, because Android throws when adding a view that already has a
        // parent.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_user_feed_list, null);
            // getArguments must be non-null, and start always supplies a bundle.
            this.uid = getArguments().getString("uid");
            this.nickname = getArguments().getString("nickname");
            initViews();
            initTitle();
            // Must follow initViews, which finds the three views passed in here.
            initKeyboard(emojiLayout, keyboardLayout, editText);
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return this.rootView;
    }

    @Override
    public void onSlideResult(int position) {
        if (listView != null) {
            // The adapter position is shifted by one row before scrolling, so a result of 4 brings
            // row 5 to the top over 300 ms.
            int target = position + 1;
            postIfActive(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(target, 0, 300);
                }
            });
        }
    }

    private void initTitle() {
        CommonTopTitleNoTrans topTitle = (CommonTopTitleNoTrans) this.rootView.findViewById(R.id.title);
        topTitle.hideRight();
        topTitle.setCenterText(this.nickname);
        topTitle.setLeftClickListener(this);
    }

    private void initKeyboard(View emojiView, KeyboardListenLinearLayout keyboardRelativeLayout, EditText editText) {
        super.initEmojiKeyboard(emojiView, keyboardRelativeLayout, editText);
    }

    private void updateTimezone() {
        // The raw offset is in milliseconds, so dividing by 1000 gives seconds: UTC+8 gives 28800,
        // written as "111000010000000", and a negative offset gives a 32-digit two's-complement
        // string.
        this.timezoneOffset = Integer.toBinaryString(Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
    }

    private void initViews() {
        this.loadingDialog = CommonMethod.getLoadingDialog(this.context);
        this.bottomEditView = (LinearLayout) this.rootView.findViewById(R.id.bottom_edit_view);
        this.sendButton = (TextView) this.rootView.findViewById(R.id.send_btn);
        this.sendButton.setOnClickListener(this);
        this.keyboardLayout = (KeyboardListenLinearLayout) this.rootView.findViewById(R.id.keyboardRelativeLayout);
        this.editText = (EditText) this.rootView.findViewById(R.id.edit_view_public);
        this.expressionButton = (ImageView) this.rootView.findViewById(R.id.expression_btn);
        this.expressionButton.setOnClickListener(this);
        this.emojiLayout = (EmojiKeyboardLayout) this.rootView.findViewById(R.id.emoticon_layout);
        this.pullListView = (RenrenPullToRefreshListView) this.rootView.findViewById(R.id.list_view);
        this.pullListView.setRefreshEnabled(true);
        this.listView = this.pullListView.getRefreshableView();
        this.listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.listView.setHeaderDividersEnabled(false);
        this.adapter = new HotFeedListAdapter(getActivity(), this, fragmentActive, this.listView, "UserInfoFragment", this.editText);
        this.adapter.setSlideResultListener(this);
        this.listView.setAdapter(this.adapter);
        // Half a second after setup, this puts the list into its refreshing state and fills
        // timezoneOffset.
        this.pullListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullListView.setRefreshing();
                updateTimezone();
            }
        }, 500);
        this.pullListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1, and passing false makes loadFeeds keep the page
                // set here.
                page = 1;
                loadFeeds(false);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; loadFeeds, onHandleError or renderFeeds lower it
                // again when the page cannot be shown.
                page++;
                loadFeeds(false);
            }
        });
        this.emojiLayout.setFragmentManager(getChildFragmentManager());
        this.emojiLayout.setEmojiCallback(new EmojiKeyboardLayout.EmojiCallback() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                SpannableString ss = new SpannableString(emoji.getUnicode());
                // Inserts only if the total stays within maxLength: 255 chars plus a two-char
                // emoji makes 257, so that emoji is dropped.
                if (editView.getText().length() + ss.length() <= maxLength) {
                    editText.getText().insert(editText.getSelectionStart(), ss);
                }
            }

            @Override
            public void onDeleteClick() {
                // A synthetic backspace press makes the EditText delete the character before the
                // cursor, as a key press would.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        });
        this.keyboardView = this.rootView.findViewById(R.id.keyboard_view);
    }

    @Override
    public void onResume() {
        // Redraws the rows on return so that changes made while paused appear.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        // hideReplyPanel dereferences all three views, so it runs only once initViews has found
        // them.
        if (!(this.emojiLayout == null || this.bottomEditView == null || this.keyboardView == null)) {
            hideReplyPanel();
        }
        super.onResume();
    }

    private void loadFeeds(boolean isManual) {
        // Both calls in this class pass false, so page comes from the pull listener.
        if (isManual) {
            page = 1;
        }
        if (page == 1) {
            hasMore = true;
        }
        // Page 1 always sends a request, while later pages do so only while hasMore holds.
        // Otherwise the increment is undone: after a last load that reported no more data,
        // onLoadMore moved page from 2 to 3, so here it drops back to 2 and the toast shows.
        if (hasMore || page == 1) {
            CommonHttpUtils.getUserTimeline(context, feedResponse, uid, "" + page, "" + pageSize, timezoneOffset, fragmentActive);
            return;
        }
        page--;
        AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
        // No request is sent here, so onUIFinish never runs and the indicators have to be stopped
        // directly.
        pullListView.onRefreshComplete();
        pullListView.onLoadMoreComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String feedId;
        // 0 equals Activity.RESULT_CANCELED; cancelled results return early without reaching
        // super, and for request code 1 a space is appended to the reply text.
        if (resultCode == 0) {
            if (requestCode == 1) {
                this.editText.append(" ");
            }
            return;
        }
        // Request code 0 carries a "feed_id" to drop from the adapter; code 1 passes its data to
        // adapter.handleAtResult and reopens the keyboard after 100 ms, even when data is null.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    feedId = data.getStringExtra("feed_id");
                    if (feedId != null) {
                        removeFeed(feedId);
                    }
                }
                break;
            case 1:
                if (!(data == null || this.adapter == null)) {
                    this.adapter.handleAtResult(data);
                }
                postDelayedIfActive(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardTool.showKeyboard(getActivity());
                    }
                }, 100);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void removeFeed(String feedId) {
        if (this.adapter != null) {
            this.adapter.onFeedDeleted(feedId);
        }
    }

    @Override
    public void onKeyboardStateChanged(int emojiHeight) {
        switch (emojiHeight) {
            case -4:
                // Only marks the reply as active and focuses the input, leaving panel visibility
                // untouched.
                FeedReplyObserver.getInstance().notifyReplyState(true);
                this.editText.requestFocus();
                return;
            case -3:
                this.bottomEditView.setVisibility(View.VISIBLE);
                this.emojiLayout.setVisibility(View.GONE);
                this.editText.requestFocus();
                FeedReplyObserver.getInstance().notifyReplyState(true);
                this.keyboardView.setVisibility(View.VISIBLE);
                // Each pass through this case replaces the previous touch listener.
                this.keyboardView.setOnTouchListener(new View.OnTouchListener() {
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
                        }, 100);
                        // Returning false leaves the touch unconsumed.
                        return false;
                    }
                });
                if (this.adapter.replyAnchorView != null) {
                    // The anchor's screen position is read now, before the keyboard shifts the
                    // layout; if listView is null it stays {0, 0}.
                    final int[] replyBtnPts = new int[2];
                    if (this.listView != null) {
                        this.adapter.replyAnchorView.getLocationOnScreen(replyBtnPts);
                    }
                    // 等输入框弹出后，把回复的位置滚动到输入框上方
                    AppInfo.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (UserFeedFragment.this.adapter.replyAnchorView != null) {
                                int[] linAry = new int[2];
                                UserFeedFragment.this.bottomEditView.getLocationOnScreen(linAry);
                                // Scrolls by the distance from the anchor's bottom to the input's
                                // top: an anchor at 1200 with height 80 and the input at 900
                                // scrolls 380 px over one second, leaving the anchor just above
                                // the input.
                                UserFeedFragment.this.listView.smoothScrollBy((replyBtnPts[1] + UserFeedFragment.this.adapter.replyAnchorView.getHeight()) - linAry[1], 1000);
                            }
                        }
                    }, 50);
                    return;
                }
                return;
            case -2:
                hideReplyPanel();
                return;
            default:
                return;
        }
    }

    private void hideReplyPanel() {
        // 0 is View.VISIBLE, so the panel hides only while the emoji layout is not showing;
        // clearing replyAnchorView stops a later -3 from scrolling to an old row.
        if (this.emojiLayout.getVisibility() != 0) {
            this.bottomEditView.setVisibility(View.GONE);
            this.keyboardView.setVisibility(View.GONE);
            FeedReplyObserver.getInstance().notifyReplyState(false);
            if (this.adapter != null) {
                this.adapter.replyAnchorView = null;
            }
        }
    }

    public void renderFeeds(BluedEntityA<BluedIngSelfFeed> bluedEntityA) {
        // hasMore and the auto-load footer follow the server's flag; page 1 replaces the list and
        // later pages append to it.
        if (bluedEntityA.hasData()) {
            if (bluedEntityA.hasMore()) {
                this.hasMore = true;
                this.pullListView.showAutoLoadMore();
            } else {
                this.hasMore = false;
                this.pullListView.hideAutoLoadMore();
            }
            if (this.page == 1) {
                this.adapter.setFeedList(bluedEntityA.data);
            } else {
                this.adapter.appendFeedList(bluedEntityA.data);
            }
        } else {
            // An empty page 1 still replaces the list, clearing the old rows, while an empty later
            // page undoes its increment; the no-more-data toast shows in both cases.
            if (this.page == 1) {
                this.adapter.setFeedList(bluedEntityA.data);
            }
            if (this.page != 1) {
                this.page--;
            }
            AppMethods.showToast(this.context.getResources().getString(R.string.common_nomore_data));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.expression_btn:
                toggleEmojiKeyboard();
                break;
            case R.id.send_btn:
                // Reply comment id from the adapter: when it is non-empty the comment goes out
                // with "1" and that id, otherwise with "0" and empty strings, always to the feed
                // from getReplyFeedId.
                String text = this.adapter.getReplyCommentId();
                String commentText = BluedCommonUtils.applyAtMentions(this.editText.getText().toString(), this.adapter.getAtUserMap());
                // The emptiness check uses the trimmed result of applyAtMentions, not the raw edit
                // text.
                if (TextUtils.isEmpty(commentText.trim())) {
                    AppMethods.showToast(R.string.feed_null);
                } else if (!TextUtils.isEmpty(text)) {
                    CommonHttpUtils.postTicktockComment(this.context, this.commentResponse, this.adapter.getReplyFeedId(), commentText, this.timezoneOffset, "1", text, "", fragmentActive);
                } else {
                    CommonHttpUtils.postTicktockComment(this.context, this.commentResponse, this.adapter.getReplyFeedId(), commentText, this.timezoneOffset, "0", "", "", fragmentActive);
                }
                break;
        }
    }
}
