/*
 * Shows one feed post in detail: a header with the author, text, translation, media, like bar and
 * counts, and below it one list that shows either comments or likers. A
 * FeedCommentsAndLikersMerger, created in parseArguments with this fragment as its listener, loads
 * pages by feedId. The onLoadStart and onLoadEnd callbacks read the merger's feed, comments and
 * likers, fill FeedDetailsListAdapter or ZanAdapter, and plug that delegate into the single
 * CommenAndLikerAdapter on the ListView. The fields feed, replyToOwner, replyId and
 * replyAnchorView are shared: row and header taps set the reply target and scroll anchor,
 * sendComment reads them, and the keyboard callbacks use up the anchor. Likes, follows,
 * translations and deletions change feed or comment fields locally, rebind the affected views and
 * notify the app-wide observers, so onCreateView must finish its ordered setup before any of them
 * run.
 */
package com.bramevo.international.ui.feed.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.BroadcastFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.utils.PermissionHelper;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.customview.ActionSheet;
import com.bramevo.international.customview.PhotoGridView;
import com.bramevo.international.customview.TextViewFixTouchForDynamic;
import com.bramevo.international.customview.emoji.manager.Emoji;
import com.bramevo.international.customview.emoji.view.EmojiKeyboardLayout;
import com.bramevo.international.customview.flowLayout.FlowLayout;
import com.bramevo.international.customview.flowLayout.TagAdapter;
import com.bramevo.international.customview.flowLayout.TagFlowLayout;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.fragment.CommonWriteTextFragment;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.adapter.ZanAdapter;
import com.bramevo.international.ui.feed.manager.FeedCommentsAndLikersMerger;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.feed.model.BluedLiked;
import com.bramevo.international.ui.feed.model.FeedComment;
import com.bramevo.international.ui.feed.observer.FeedDataObserver;
import com.bramevo.international.ui.find.fragment.RecommendUsersFragment;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.find.observer.FeedReplyObserver;
import com.bramevo.international.ui.user.observer.RelationshipObserver;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.group.GroupMemberInviteFragment;
import com.bramevo.international.ui.msg.SendPositionActivity;
import com.bramevo.international.ui.msg.ShowPositionActivity;
import com.bramevo.international.ui.msg.controller.tools.MsgCommonUtils;
import com.bramevo.international.ui.msg.customview.Emotion;
import com.bramevo.international.ui.msg.model.MsgContentTranslatedEntity;
import com.bramevo.international.ui.photo.BasePhotoFragment;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.user.fragment.ReportFragment;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.ui.video.view.SuperVideoView;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BiaoCommonUtils;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.GrowingIOHelper;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ShareTool;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.bramevo.international.view.tip.CommonShowBottomWindow;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * Fragment opened through start inside a TerminalActivity. It uses BroadcastFragment's emoji
 * keyboard helpers (initEmojiKeyboard, isKeyboardBusy, toggleEmojiKeyboard and the keyboard state
 * codes) and serves as the listener for the comments-and-likers merger.
 */
@SuppressLint("NewApi")
public class FeedDetailsFragment extends BroadcastFragment implements FeedCommentsAndLikersMerger.FeedDataListener {

    /**
     * Request codes used by onActivityResult. AT_FRIEND must equal the code passed to
     * GroupMemberInviteFragment.showForResult.
     */
    public interface REQUEST_CODE {
        int AT_FRIEND = 1;
        /**
         * onActivityResult reads a report reason and a feed_id from a result with this code and
         * sends them through reportFeed.
         */
        int REPORT = 100; // 举报
    }

    public interface FEED_CODE {
    }

    /**
     * Values passed as "from". They change header layout, emoji toggling and keyboard
     * notifications.
     */
    public interface FROM_CODE {
        /**
         * Set by the feed news list. onCreateView then aims the reply at feedUserName instead of
         * the feed and asks for the keyboard 500 ms after the view is first built.
         */
        String FEED_NEWS_LIST = "feed_news_list"; // 动态消息列表
        /**
         * Set by the user photo wall. In this mode parseArguments hides the title bar, time,
         * content and operation rows, the emoji button calls toggleEmojiPanel, bindFeedData skips
         * the author section, and keyboard show and hide are reported through FeedReplyObserver.
         */
        String USER_PHOTO_WALL = "user_photo_wall"; // 用户主页照片墙
    }

    // Views from XML
    public LinearLayout commentsTab;
    /**
     * Tapping this calls switchTab(1); switchTab recolors zanNumText and zanText to mark the likes
     * tab as selected.
     */
    public LinearLayout likeTab;
    public TextView commentNumText;
    public TextView commentText;
    public TextView zanNumText;
    public TextView zanText;
    public LinearLayout zanView;
    public ImageView zanIcon;
    /**
     * Floating like icon. The like tap moves it to zanIcon's screen x, plays the feed_zan_up
     * animation and hides it again after 500 ms.
     */
    public ImageView zanAnimation;
    /**
     * Like count beside the icon. updateLikeCount writes the number and updateZanState sets its
     * color from the current user's like state.
     */
    public TextView zanCountText;
    /**
     * Comment count in the operation row, written by both updateCommentCount and
     * bindOperationViews.
     */
    public TextView commentCountText;
    public ImageView expressionButton;
    public EmojiKeyboardLayout emojiLayout;
    public EditText commentInput;
    public LinearLayout photoLayout1;
    public LinearLayout photoLayout4;
    public LinearLayout photoLayout9;
    /**
     * Single-photo view sized by showSinglePhoto. A tap opens the full-screen viewer at index 0 of
     * feed_pics.
     */
    public AutoAttachRecyclingImageView singleImageView;
    /**
     * Nine-cell grid used for any photo count other than 1, 2 and 4.
     */
    public PhotoGridView photoGridView;
    /**
     * Four-cell grid used for two or four photos.
     */
    public PhotoGridView photoGridView4;
    public LinearLayout zanLayout;
    public LinearLayout commentsLayout;
    /**
     * Share button in the header. Its tag holds the image url used when sharing, written by
     * bindMediaContent, showSinglePhoto and the first cell of a PhotoAdapter.
     */
    public LinearLayout shareLayout;
    // Header views and layout
    public TagFlowLayout likerFlowLayout;
    /**
     * Wrapper of the liker avatars, shown only while the parsed like count is positive.
     */
    public LinearLayout avatarBarLayout;
    public View bottomLine;
    /**
     * Label with the like count and a "people liked" text; tapping it opens the full liker list
     * for this feed.
     */
    public TextView likedCountRight;

    /**
     * Narrowest width-to-height ratio shown for a single photo. It is set in the constructor to
     * 0.75, which caps the height at 4/3 of the width.
     */
    private final float imageRatio;
    /**
     * Read only by the emoji click handler, which skips an insert that would push the input past
     * this many UTF-16 units.
     */
    private int maxInputLength = 256;
    private boolean firstLoad = true;

    // Data
    private BluedIngSelfFeed feed = new BluedIngSelfFeed(); // 详情页动态数据
    /**
     * Id taken from the feed_id argument. The merger loads by it, and the title-bar menu and liker
     * links pass it on.
     */
    private String feedId;
    /**
     * Rows shown by ZanViewAdapter are read from this list by position.
     */
    private List<BluedLiked> likers = new ArrayList<>();

    /**
     * Pull-to-refresh wrapper. Its pull-down and load-more listeners drive the merger, and
     * onLoadStart and onLoadEnd end its refresh states.
     */
    private RenrenPullToRefreshListView pullListView;
    /**
     * Inner ListView of pullListView. It holds headerView as a header and commenAndLikerAdapter as
     * its only adapter.
     */
    private ListView listView;
    /**
     * The one adapter attached to the list. It forwards every call to whichever delegate, comments
     * or likers, was set on it last.
     */
    private CommenAndLikerAdapter commenAndLikerAdapter;
    /**
     * Created on the first comment load and reused for later pages and refreshes, so
     * confirmDeleteComment and the menus always reach the same instance.
     */
    private FeedDetailsListAdapter commentAdapter;
    /**
     * Created on the first liker load and reused, with its list replaced on each load.
     */
    private ZanAdapter zanAdapter;
    private Activity activity;
    private LayoutInflater inflater;
    private View rootView;
    /**
     * Created in parseArguments. switchTab, the pull listeners, onCommentsLoaded and comment
     * deletion all call it, so none of them may run before parseArguments.
     */
    private FeedCommentsAndLikersMerger merger;
    /**
     * Header video. Playback is stopped each time comments load and its size is set in
     * bindMediaContent.
     */
    private SuperVideoView videoView;
    /**
     * Underline under the two tabs. It is never moved in layout; moveTabIndicator's animation
     * keeps it in its end position.
     */
    private TextView tabIndicator;
    /**
     * Options for feed photos, with defaultpicture as placeholder and failure image. Size is set
     * in initViews.
     */
    private LoadOptions imageOptions;
    /**
     * Options for avatars, with user_bg_round as placeholder and failure image. Size is set in
     * initViews.
     */
    private LoadOptions avatarOptions;

    // Title bar
    private View titleBar;
    private TextView leftButton;
    private TextView centerTitle;
    private TextView rightButton;

    /**
     * Only imageRatio is set here. All views and data are prepared in onCreateView on the first
     * call.
     */
    public FeedDetailsFragment() {
        imageRatio = 0.75f;
    }

    /**
     * Opens this fragment in a TerminalActivity. feedData may be null, in which case the header
     * stays hidden until the first page of comments arrives.
     */
    public static void start(Context context, String feedId, BluedIngSelfFeed feedData, String from, int showPhoto) {
        // The keys here must match the ones read in parseArguments. start does not set feed_name
        // or reply_id, so after start both read as null.
        Bundle args = new Bundle();
        args.putString("feed_id", feedId);
        // A null feedData is stored as null, which makes parseArguments hide the header until the
        // first comment page arrives.
        args.putSerializable("feed_data", feedData);
        args.putInt("show_photo", showPhoto);
        args.putString("from", from);
        // The fragment class and the bundle are handed to TerminalActivity, which hosts the
        // fragment with these arguments.
        TerminalActivity.showFragment(context, FeedDetailsFragment.class, args);
    }

    /**
     * Value of the show_photo argument, read in parseArguments.
     */
    private int showPhotoType;

    /**
     * Returns true only when the panel was visible and has just been hidden, so a caller can tell
     * whether this call changed anything.
     */
    @Override
    public boolean hideEmojiPanel() {
        boolean hidden = false;
        if (this.emojiLayout.getVisibility() == View.VISIBLE) {
            this.emojiLayout.setVisibility(View.GONE);
            hidden = true;
        }
        return hidden;
    }

    /**
     * Portrait screen width minus 9dp on each side, set in initViews.
     */
    private int contentWidth;
    /**
     * Set to 1.5 times contentWidth in initViews.
     */
    private int maxImageHeight;
    /**
     * 95dp converted to pixels in initViews.
     */
    private int tabBarHeight;
    /**
     * Emoji helper created for the header in initViews; the comment adapter keeps its own
     * instance.
     */
    private Emotion emotion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16 is SOFT_INPUT_ADJUST_RESIZE, so the window shrinks above the soft keyboard and keeps
        // the input bar visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Kept before initViews runs, since initViews uses it as the context for the loading
        // dialog, the inflater, the image options and the emoji helper.
        this.activity = getActivity();
        // The inflated root is kept and reused. When the fragment view is created again, the root
        // is detached from its old parent first, because adding a view that already has a parent
        // throws.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_feed_details, container, false);
            this.initViews();
            // Order matters. setupKeyboard and bindClickListeners use views found in initViews.
            // parseArguments needs listView, pullListView and titleBar from initListView and
            // initTitleBar, and it creates merger, which switchTab and the list callbacks use.
            this.setupKeyboard(this.emojiLayout, this.keyboardLayout, this.commentInput);
            this.bindClickListeners();
            this.initListView();
            this.initTitleBar();
            this.parseArguments();
            //消息动态列表
            if (fromSource.equals(FROM_CODE.FEED_NEWS_LIST)) {
                // From the news list the reply goes to a user. sendComment then sends is_reply "1"
                // with replyId from the arguments, unless the current user's name equals
                // feedUserName.
                replyToOwner = false;
                String reply = activity.getResources().getString(R.string.reply);
                // The hint is the reply string followed by feedUserName and a colon, so the user
                // sees whom the comment answers.
                commentInput.setHint(reply + feedUserName + ":");
                // The keyboard request is posted on the input 500 ms later instead of being made
                // at once during view creation.
                commentInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //弹出软键盘
                        KeyboardTool.showKeyboard(getActivity());
                    }
                }, 500);

            }
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }

        // Runs on every view creation, including reuse of the kept root. feedUid is only filled in
        // bindFeedData, so on the first call it may still be empty.
        GrowingIOHelper.setFeedDetailVariables(this, this.feedUid, this.feedId);

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // The loading dialog is closed before the fragment goes away, so it does not outlive it.
        CommonMethod.closeDialog(loadingDialog);
        super.onDestroy();
    }

    /**
     * Passes the three views to the base class's initEmojiKeyboard. It is called after initViews,
     * which finds all three.
     */
    private void setupKeyboard(View emojiLayout, KeyboardListenLinearLayout keyboardLayout, EditText commentInput) {
        super.initEmojiKeyboard(emojiLayout, keyboardLayout, commentInput);
    }

    private boolean isZanPending;

    /**
     * Wires the send, header, emoji and single-photo handlers. sendButton and headerView are found
     * in initViews, so this must run after it.
     */
    private void bindClickListeners() {
        // 点击评论按钮，发送评论
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // @names are converted through atUserMap before sending. Content that is blank
                // after trimming is not sent.
                String content = BluedCommonUtils.applyAtMentions(commentInput.getText().toString(), atUserMap);
                // 评论消息
                if (!TextUtils.isEmpty(content.trim())) {
                    // Only trimmed, non-empty text reaches sendComment; the text sent still has
                    // its original spacing.
                    sendComment(content);
                } else {
                    AppMethods.showToast(R.string.feed_null);
                }
            }
        });

        // 点击头部区域，关闭键盘
        this.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the header hides the soft keyboard.
                KeyboardTool.hideKeyboard(FeedDetailsFragment.this.getActivity());
            }
        });

        // 点击表情按钮，弹出表情视图
        this.expressionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photo wall pages switch panel and keyboard with this fragment's
                // toggleEmojiPanel; other sources use the base class's toggleEmojiKeyboard.
                if (FROM_CODE.USER_PHOTO_WALL.equals(fromSource)) {
                    toggleEmojiPanel();
                } else {
                    toggleEmojiKeyboard();
                }
            }
        });

        // 点击图片, 查看大图
        this.singleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // feed is read when tapped, so the viewer always gets the pictures of the feed
                // that is bound now.
                BasePhotoFragment.show(FeedDetailsFragment.this.activity, FeedDetailsFragment.this.feed.feed_pics, 0, 0, FeedDetailsFragment.this.imageOptions);
            }
        });
    }

    // 切换表情面板和软键盘
    public void toggleEmojiPanel() {
        // Ignored while the base keyboard handling reports busy. Both branches size the emoji
        // panel to the keyboard height, so switching between them keeps the input bar in place.
        // The panel change runs 200 ms after the keyboard show or hide is requested.
        if (!isKeyboardBusy()) {
            // Panel open: the input is made focusable and focused and the keyboard is shown, then
            // the panel is resized and hidden.
            if (emojiView.getVisibility() == View.VISIBLE) {
                editView.setFocusable(true);
                editView.setFocusableInTouchMode(true);
                editView.requestFocus();
                KeyboardTool.showKeyboard(getActivity());
                editView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = emojiView.getLayoutParams();
                        layoutParams.height = KeyboardTool.getKeyboardHeight();
                        emojiView.setLayoutParams(layoutParams);
                        emojiView.setVisibility(View.GONE);
                    }
                }, 200);
            } else {
                // Panel closed: the keyboard is hidden first, then the panel is shown in its place
                // after the delay.
                KeyboardTool.hideKeyboard(getActivity());
                editView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = emojiView.getLayoutParams();
                        layoutParams.height = KeyboardTool.getKeyboardHeight();
                        emojiView.setLayoutParams(layoutParams);
                        emojiView.setVisibility(View.VISIBLE);
                    }
                }, 200);
                // -4 makes keyboardView visible while the panel replaces the keyboard.
                onKeyboardStateChanged(-4);
            }
        }
    }

    // 发送评论
    public void sendComment(String content) {
        isZanPending = true;
        // Posts the comment for feedId with the timezone text and fromSource. is_reply is "0" with
        // an empty reply id when the login name equals feedUserName or replyToOwner is true;
        // otherwise it is "1" with replyId. The single | evaluates both sides and binds tighter
        // than ?:, so for example replyToOwner false and differing names give "1" and replyId.
        CommonHttpUtils.postTicktockComment(activity,
                new BluedUIHttpResponse<BluedEntityA<FeedComment>>(fragmentActive) {
                    @Override
                    protected void onUIUpdate(BluedEntityA<FeedComment> entityA) {
                        onCommentSent(entityA);
                    }

                    @Override
                    public void onUIStart() {
                        super.onUIStart();
                        // The loading dialog covers the request from onUIStart until onUIFinish
                        // closes it, whether it succeeded or failed.
                        CommonMethod.showDialog(loadingDialog);
                    }

                    // Runs only when the server returns the new comment. It resets the reply
                    // target to the feed, clears the input, switches to the comments tab and
                    // reloads from the first page.
                    protected void onCommentSent(BluedEntityA<FeedComment> entityA) {
                        // A null single item means no comment came back; then the input, hint and
                        // reply target stay as they were.
                        FeedComment newComment = entityA.getSingleData();
                        if (newComment != null) {
                            // After a send the next comment targets the feed again and the reply
                            // hint is cleared.
                            replyToOwner = true;
                            commentInput.setHint("");
                            commentInput.setText("");
                            // The comments tab is selected first so the reload from page one shows
                            // the new comment in the visible list.
                            switchTab(0);
                            // refresh2 restarts loading from the first page; commentPage is not
                            // reset here.
                            merger.refresh2();
                            KeyboardTool.hideKeyboard(getActivity());
                            emojiLayout.setVisibility(View.GONE);
                            // Screens registered with FeedDataObserver receive the new comment.
                            FeedDataObserver.getInstance().notifyCommentAdded(newComment);
                            AppMethods.showToast(FeedDetailsFragment.this.getString(R.string.send_successful));
                        }
                    }

                    @Override
                    protected void onUIFinish() {
                        super.onUIFinish();
                        CommonMethod.closeDialog(loadingDialog);
                    }
                },
                feedId,
                content,
                timezoneOffset,
                UserInfo.getInstance().getLoginResult().getName().equals(feedUserName) | replyToOwner ? "0" : "1",
                UserInfo.getInstance().getLoginResult().getName().equals(feedUserName) | replyToOwner ? "" : replyId,
                fromSource,
                fragmentActive);
    }

    // 处理页面跳转返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results other than RESULT_OK are ignored here but still passed to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The mention picker's result is applied only when an intent came back.
                case REQUEST_CODE.AT_FRIEND:
                    if (data != null) {
                        handleAtResult(data);
                    }
                    // The keyboard is reopened 200 ms after the picker returns, even when no data
                    // came back.
                    postDelayedIfActive(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardTool.showKeyboard(getActivity());
                        }
                    }, 200L);
                    break;
                case REQUEST_CODE.REPORT:
                    // 获取举报原因
                    if (data != null && !"".equals(data) && !StringDealwith.isNullOrEmpty(data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT))) {
                        // The report reason is read from the CommonWriteTextFragment content key.
                        String reason = data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT);
                        // This local id, read from the result, shadows the field and is the one
                        // reported.
                        String feedId = data.getStringExtra("feed_id");
                        // 举报动态
                        reportFeed(feedId, reason);
                    }
                    break;
                default:
                    break;
            }
        }
        // super is called last for every request code and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    // 举报动态
    private void reportFeed(String id, String reason) {
        // Sends the report for the given id with its reason. Only success is handled here, with a
        // toast; errors are left to the base response.
        CommonHttpUtils.reportTicktock(activity,
                new BluedUIHttpResponse<BluedEntityA<Object>>(fragmentActive) {
                    @Override
                    protected void onUIUpdate(BluedEntityA<Object> entityA) {
                        onReportResult(entityA);
                    }

                    protected void onReportResult(BluedEntityA<Object> entityA) {
                        AppMethods.showToast(R.string.report_success);
                    }
                },
                id,
                reason,
                fragmentActive);
    }

    /**
     * Sends a like through likeTicktock for the current user; the like tap calls it after setting
     * iliked to "1". On error, onUIFinish sets iliked back to "0", rebinds the like views and
     * tells observers the count changed with 0.
     */
    private void cancelLikeFeed(String id, String likeCount) {
        CommonHttpUtils.likeTicktock(activity,
                new BluedUIHttpResponse<BluedEntityA<Object>>(fragmentActive) {
                    // Set in onHandleError and read in onUIFinish, which runs after both success
                    // and error.
                    private boolean failed = false;

                    @Override
                    public void onUIUpdate(BluedEntityA<Object> entityA) {
                        onLikeResult(entityA);
                    }

                    // Nothing to do on success, because the tap already updated feed, the avatar
                    // bar and the count locally.
                    public void onLikeResult(BluedEntityA<Object> entityA) {
                    }

                    @Override
                    public boolean onHandleError(int code, String message, String content) {
                        this.failed = true;
                        return super.onHandleError(code, message, content);
                    }

                    @Override
                    public void onUIFinish() {
                        super.onUIFinish();
                        if (this.failed) {
                            FeedDetailsFragment.this.feed.iliked = "0";
                            bindOperationViews();
                            FeedDataObserver.getInstance().notifyFeedCountChanged(feed.feed_id, 0);
                        }
                    }
                },
                UserInfo.getInstance().getLoginResult().getUid(),
                id,
                fromSource,
                fragmentActive);
    }

    /**
     * Sends an unlike through unlikeTicktock; the like tap calls it after setting iliked to "0".
     * On success observers get likeCount parsed as an int; since the caller passes iliked, that is
     * "0", giving 0. On error onUIFinish sets iliked back to "1" and rebinds.
     */
    private void likeFeed(final String fid, final String likeCount) {
        CommonHttpUtils.unlikeTicktock(activity, new BluedUIHttpResponse<BluedEntityA<Object>>(this.fragmentActive) {
            // Same error flag pattern as the like request: set on error, checked in onUIFinish.
            private boolean failed = false;

            @Override
            public void onUIUpdate(BluedEntityA<Object> entityA) {
                onUnlikeResult(entityA);
            }

            public void onUnlikeResult(BluedEntityA<Object> entityA) {
                FeedDataObserver.getInstance().notifyFeedCountChanged(fid, StringDealwith.parseIntOrDefault(likeCount, 0));
            }

            @Override
            public boolean onHandleError(int code, String message, String content) {
                this.failed = true;
                return super.onHandleError(code, message, content);
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                if (this.failed) {
                    FeedDetailsFragment.this.feed.iliked = "1";
                    bindOperationViews();
                }
            }
        }, UserInfo.getInstance().getLoginResult().getUid(), fid, this.fragmentActive);
    }

    // 初始化视图
    private Dialog loadingDialog;
    /**
     * Layout that reports keyboard show and hide to the base class, passed to initEmojiKeyboard.
     */
    private KeyboardListenLinearLayout keyboardLayout;
    /**
     * Cover shown while the keyboard or the emoji panel is up. Touching it hides both.
     */
    private View keyboardView;
    /**
     * View that the list scrolls to sit just above the input bar when the keyboard opens. Reply
     * and header comment taps set it; keyboard hide and a direct tap on the input clear it.
     */
    private View replyAnchorView;
    private LinearLayout contentLayout;
    /**
     * Row with the translation status label, shown while a feed translation is in progress or
     * shown.
     */
    private LinearLayout translateLine;
    /**
     * Block with the translated feed text.
     */
    private LinearLayout translatedLayout;
    private TextViewFixTouchForDynamic translatedContent;
    /**
     * From the feed_name argument. sendComment compares it with the login name, and the news-list
     * hint shows it.
     */
    private String feedUserName;
    /**
     * Author uid, copied from the feed in bindFeedData when not empty. The title-bar menu offers
     * delete only when it equals the login uid.
     */
    private String feedUid;
    /**
     * Binary text of the device's raw zone offset in seconds, sent with each comment. For example
     * UTC+1 is 3600 s, which gives "111000010000"; a negative offset gives the 32-bit two's
     * complement string.
     */
    private String timezoneOffset;

    // Header view components
    private View headerView;
    private RoundedImageView userAvatar;
    private TextView nameView;
    private TextView locationView;
    private TextView contentView;
    private TextView translateStatus;
    private TextView timeView;
    private ImageView verifyIcon;
    /**
     * Follow button, shown only for relationships "0" and "2" on other users' feeds.
     */
    private TextView followButton;
    private LinearLayout feedContentLayout;
    private LinearLayout operationLayout;
    /**
     * Input bar. Its screen top sets how far the list scrolls to place the reply anchor above it.
     */
    private ViewGroup inputLayoutUp;
    /**
     * Send button in the input bar, handled in bindClickListeners.
     */
    private TextView sendButton;
    // Share link view components
    private CardView shareLinkCard;
    private AutoAttachRecyclingImageView shareLinkImage;
    private TextView shareLinkTitle;
    private TextView shareLinkDomain;

    /**
     * Finds every view in the root and in the header, which is inflated here, sets up image
     * options and sizes, and registers the tab, touch, emoji and mention listeners. The loading
     * dialog shown here stays up until a load callback closes it.
     */
    private void initViews() {
        // 创建Loading
        loadingDialog = CommonMethod.getLoadingDialog(activity);
        // Shown at once, before any data is requested; onLoadStart or onLoadEnd closes it after
        // the first load.
        CommonMethod.showDialog(loadingDialog);

        inputLayoutUp = (ViewGroup) this.rootView.findViewById(R.id.input_layout_up);
        sendButton = (TextView) this.rootView.findViewById(R.id.send_btn);
        // 布局填充器
        inflater = LayoutInflater.from(activity);
        // 初始化头部视图
        headerView = inflater.inflate(R.layout.fragment_feed_details_header, null);
        // Author avatar in the header. bindFeedData loads it with size suffix 0.
        userAvatar = (RoundedImageView) headerView.findViewById(R.id.header_view);
        feedContentLayout = (LinearLayout) headerView.findViewById(R.id.ll_feed_context);
        operationLayout = (LinearLayout) headerView.findViewById(R.id.rl_feed_operation);
        verifyIcon = (ImageView) headerView.findViewById(R.id.img_verify);
        followButton = (TextView) headerView.findViewById(R.id.tv_follow);
        likerFlowLayout = (TagFlowLayout) headerView.findViewById(R.id.tfl_avatar_bar);
        avatarBarLayout = (LinearLayout) headerView.findViewById(R.id.ll_avatar_bar);
        bottomLine = headerView.findViewById(R.id.v_bottom_line);
        likedCountRight = (TextView) headerView.findViewById(R.id.tv_liked_count_right);
        nameView = (TextView) headerView.findViewById(R.id.name_view);

        locationView = (TextView) headerView.findViewById(R.id.tv_location);
        // Feed text, set as rich text in bindFeedData.
        contentView = (TextView) headerView.findViewById(R.id.content_view);
        contentLayout = (LinearLayout) headerView.findViewById(R.id.ll_content);
        translateLine = (LinearLayout) headerView.findViewById(R.id.ll_translate_line);
        translateStatus = (TextView) headerView.findViewById(R.id.tv_translate_status);
        translatedLayout = (LinearLayout) headerView.findViewById(R.id.ll_content_translated);
        translatedContent = (TextViewFixTouchForDynamic) headerView.findViewById(R.id.tv_content_translated);
        timeView = (TextView) headerView.findViewById(R.id.time_view);
        photoGridView = (PhotoGridView) headerView.findViewById(R.id.photo_gridview);
        photoGridView4 = (PhotoGridView) headerView.findViewById(R.id.photo_gridview4);
        singleImageView = (AutoAttachRecyclingImageView) headerView.findViewById(R.id.photo_singleview);
        photoLayout1 = (LinearLayout) headerView.findViewById(R.id.photo_layout_1);
        photoLayout4 = (LinearLayout) headerView.findViewById(R.id.photo_layout_4);
        photoLayout9 = (LinearLayout) headerView.findViewById(R.id.photo_layout_9);
        videoView = (SuperVideoView) headerView.findViewById(R.id.video_view);
        shareLinkCard = (CardView) headerView.findViewById(R.id.cv_share_link);
        shareLinkImage = (AutoAttachRecyclingImageView) headerView.findViewById(R.id.iv_share_link_img);
        shareLinkTitle = (TextView) headerView.findViewById(R.id.tv_share_link_description);
        shareLinkDomain = (TextView) headerView.findViewById(R.id.tv_share_link_domain);
        zanLayout = (LinearLayout) headerView.findViewById(R.id.ll_zan_view);
        commentsLayout = (LinearLayout) headerView.findViewById(R.id.ll_details_comments);
        shareLayout = (LinearLayout) headerView.findViewById(R.id.ll_details_share);
        zanIcon = (ImageView) headerView.findViewById(R.id.iv_zan_num_icon);
        zanAnimation = (ImageView) headerView.findViewById(R.id.iv_zan_animation);
        zanCountText = (TextView) headerView.findViewById(R.id.tv_zan_num_text);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_num_view);
        commentNumText = (TextView) headerView.findViewById(R.id.comment_num_text);
        commentText = (TextView) headerView.findViewById(R.id.comment_text);
        zanNumText = (TextView) headerView.findViewById(R.id.zan_num_text);
        zanText = (TextView) headerView.findViewById(R.id.zan_text);
        zanView = (LinearLayout) headerView.findViewById(R.id.zan_view);
        // The tab underline is a TextView in the header.
        tabIndicator = (TextView) headerView.findViewById(R.id.tv_underline);
        commentsTab = (LinearLayout) headerView.findViewById(R.id.ll_comments);
        // Tabs live in the header, so they scroll with the list.
        commentsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(0);
            }
        });
        this.likeTab = ((LinearLayout) this.headerView.findViewById(R.id.ll_like));
        this.likeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(1);
            }
        });

        // Root layout that listens for keyboard changes; it is passed to the base keyboard setup.
        keyboardLayout = (KeyboardListenLinearLayout) this.rootView.findViewById(R.id.keyboardRelativeLayout);
        commentInput = (EditText) this.rootView.findViewById(R.id.edit_view_public);
        expressionButton = (ImageView) this.rootView.findViewById(R.id.expression_btn);
        emojiLayout = (EmojiKeyboardLayout) this.rootView.findViewById(R.id.emoticon_layout);
        // Cover view found in the root, not in the header.
        keyboardView = this.rootView.findViewById(R.id.keyboard_view);

        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A direct tap on the input clears any reply anchor, so the list does not jump
                    // to an earlier reply target. Returning false lets the EditText handle the
                    // touch normally.
                    replyAnchorView = null;
                }
                return false;
            }
        });

        // Touching the keyboard cover hides both the keyboard and the emoji panel. Returning false
        // passes the touch on.
        this.keyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardTool.hideKeyboard(FeedDetailsFragment.this.getActivity());
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // 初始化表情键
        this.emotion = new Emotion(activity);
        // Current screen width in pixels; content sizes elsewhere use
        // AppInfo.screenWidthForPortrait instead.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // 帖子图片缓存数据
        this.imageOptions = new LoadOptions();
        // Photos show defaultpicture both while loading and when loading fails.
        imageOptions.failImageResId = R.drawable.defaultpicture;
        imageOptions.defaultImageResId = R.drawable.defaultpicture;
        // Images and avatars are decoded at half the screen width. For example, 1080 px gives
        // 540x540.
        imageOptions.setSize(screenWidth >> 1, screenWidth >> 1);
        // 头像缓存数据
        this.avatarOptions = new LoadOptions();
        // Avatars show user_bg_round while loading and when loading fails.
        avatarOptions.failImageResId = R.drawable.user_bg_round;
        avatarOptions.defaultImageResId = R.drawable.user_bg_round;
        avatarOptions.setSize(screenWidth >> 1, screenWidth >> 1);
        // 9dp in pixels. For example at density 3 this is 27 px, so on a 1080 px portrait width
        // contentWidth is 1080 - 54 = 1026 px and maxImageHeight is 1.5 * 1026 = 1539 px.
        int padding = DensityUtils.dip2px(activity, 9f);
        //内容区宽度
        contentWidth = AppInfo.screenWidthForPortrait - padding * 2;
        //图片最大高度
        maxImageHeight = (int) (1.5 * contentWidth);
        // 95dp in pixels, for example 285 px at density 3.
        tabBarHeight = DensityUtils.dip2px(activity, 95f);
        // 为表情设置一个代理去响应点击事件和删除按钮事件
        emojiLayout.setFragmentManager(getChildFragmentManager());
        emojiLayout.setEmojiCallback(new EmojiKeyboardLayout.EmojiCallback() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                // length() counts UTF-16 units, so one emoji may count as more than one toward the
                // limit.
                SpannableString emojiText = new SpannableString(emoji.getUnicode());
                // Insertion is skipped silently when the result would exceed maxInputLength (256).
                // For example, 255 chars plus a two-unit emoji gives 257, so nothing is inserted.
                if (editView.getText().length() + emojiText.length() <= maxInputLength) {
                    // The emoji goes in at the start of the current selection, where the cursor
                    // is.
                    commentInput.getText().insert(commentInput.getSelectionStart(), emojiText);
                }

            }

            @Override
            public void onDeleteClick() {
                // Sends a KEYCODE_DEL (67) ACTION_DOWN (0) event, so the input deletes exactly as
                // if backspace were pressed.
                KeyEvent keyEvent = new KeyEvent(0, 67);
                // The same key code is passed to onKeyDown, so the input treats it as a normal
                // backspace.
                commentInput.onKeyDown(67, keyEvent);
            }
        });

        // Only afterTextChanged does work; the other two callbacks are left empty.
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Opens the picker every time the text ends with a mention trigger as judged by
                // MsgCommonUtils.endsWithMention, including after pasted text.
                if (MsgCommonUtils.endsWithMention(s.toString())) {
                    // The picker result returns through onActivityResult with
                    // REQUEST_CODE.AT_FRIEND.
                    openAtFriendPicker();
                }
            }
        });
    }

    /**
     * at 关注的人
     */
    private void openAtFriendPicker() {
        Bundle bundle = new Bundle();
        // Tells the picker it was opened to mention users in a feed comment.
        bundle.putString("group_invite_from", "group_invite_from_feed_at");  // from 分类
        // Request code 1 equals REQUEST_CODE.AT_FRIEND, so the result reaches handleAtResult
        // through onActivityResult.
        GroupMemberInviteFragment.showForResult(this, bundle, 1);
    }

    private HashMap<String, String> atUserMap = new HashMap<>();

    /**
     * 处理@结果
     */
    public void handleAtResult(Intent data) {
        // at_ids and at_names are parallel lists: the id at each index belongs to the name at the
        // same index.
        ArrayList<String> ids = data.getStringArrayListExtra("at_ids");
        ArrayList<String> names = data.getStringArrayListExtra("at_names");
        // Results are used only when both lists exist, are non-empty and have the same size.
        // Otherwise nothing changes.
        if (ids != null && names != null && ids.size() > 0 && ids.size() == names.size()) {
            for (int i = 0; i < ids.size(); i++) {
                LogUtils.logDefault("动态@人==i:" + i + "==name:" + names.get(i) + "，id:" + ids.get(i));
                // The map is keyed by display name, so a repeated name keeps only the last id. The
                // send button uses this map to turn names back into ids.
                atUserMap.put(names.get(i), ids.get(i));
            }

            // The new text starts from what the input holds now, including the trigger that opened
            // the picker.
            StringBuilder sb = new StringBuilder();
            sb.append(commentInput.getText().toString());

            // The first name gets no '@' because the input already ends with the mention trigger
            // that opened the picker. For example, "hi @" plus [Ann, Bob] becomes "hi @Ann @Bob ".
            for (int i = 0; i < names.size(); i++) {
                if (i == 0) {
                    sb.append(names.get(i) + " ");
                } else {
                    sb.append("@" + names.get(i) + " ");
                }

            }

            // The full new text and the name map go to the mention helper together with the blue
            // color, so the chosen names can be styled in the input.
            MsgCommonUtils.applyMentionSpans(activity, commentInput, 15,
                    ContextCompat.getColor(activity, R.color.common_blue), sb.toString(), atUserMap);

            // The cursor moves to the end, after the last inserted name, so typing continues
            // there.
            commentInput.setSelection(commentInput.length());
        }
    }

    // 更新Tab样式状态
    private void switchTab(int tabIndex) {
        // The previous tab is read before selectTab changes it, so the indicator moves only when
        // the tab really changes. Indexes other than 0 and 1 are ignored.
        int selectedTab = merger.getTab();
        // Case 0 highlights the comment labels and greys the like labels; case 1 does the reverse.
        switch (tabIndex) {
            case 0:
                commentNumText.setTextColor(getResources().getColor(R.color.feed_btn_text_selected));
                commentText.setTextColor(getResources().getColor(R.color.feed_btn_text_selected));
                zanNumText.setTextColor(getResources().getColor(R.color.feed_btn_text_unselected));
                zanText.setTextColor(getResources().getColor(R.color.feed_btn_text_unselected));
                // The merger is told which list is now selected.
                merger.selectTab(0);
                if (selectedTab != 0) {
                    moveTabIndicator(0);
                }
                break;
            case 1:
                commentNumText.setTextColor(getResources().getColor(R.color.feed_btn_text_unselected));
                commentText.setTextColor(getResources().getColor(R.color.feed_btn_text_unselected));
                zanNumText.setTextColor(getResources().getColor(R.color.feed_btn_text_selected));
                zanText.setTextColor(getResources().getColor(R.color.feed_btn_text_selected));
                merger.selectTab(1);
                if (selectedTab != 1) {
                    moveTabIndicator(1);
                }
                break;
        }
    }

    /**
     * Slides the underline over 300 ms between the left half, at 0, and the right half, at 0.5 of
     * the parent width. The vertical offset stays 0 both ways.
     */
    private void moveTabIndicator(int tabIndex) {
        if (tabIndex == 1) {
            // 从评论到点赞
            AnimationSet set = new AnimationSet(true);
            // Moves the indicator by half the parent width. setFillAfter keeps it at the end
            // position, since the animation does not move the view's layout.
            TranslateAnimation move = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);

            // 300 ms, the same for both directions.
            move.setDuration(300);
            set.addAnimation(move);
            set.setFillAfter(true);
            tabIndicator.startAnimation(set);
        } else {
            // 从点赞到评论
            AnimationSet set = new AnimationSet(true);
            // Moves back from 0.5 of the parent width to 0; setFillAfter keeps it there as well.
            TranslateAnimation move = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            move.setDuration(300);
            set.addAnimation(move);
            set.setFillAfter(true);
            tabIndicator.startAnimation(set);
        }
    }

    /**
     * Empty by default, but parseArguments replaces it with the from argument. onCreateView calls
     * equals on it, so callers of start must pass a non-null from.
     */
    private String fromSource = "";
    // 解析参数
    private void parseArguments() {
        // Reads the arguments written by start, sets up the placeholder or passed feed, computes
        // the timezone text, creates the merger and applies photo wall mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            feedId = bundle.getString("feed_id");
            // Read into showPhotoType; getInt returns 0 when the key is absent.
            showPhotoType = bundle.getInt("show_photo");
            fromSource = bundle.getString("from");
            BluedIngSelfFeed feedData = (BluedIngSelfFeed) bundle.getSerializable("feed_data");
            // start does not set feed_name or reply_id, so after start both are null.
            feedUserName = bundle.getString("feed_name");
            replyId = bundle.getString("reply_id");
            // feed_id is set on the placeholder feed first. When feed data was passed in, it
            // replaces the whole feed and the header is bound at once. Otherwise the header stays
            // hidden until the first comment page binds it.
            feed.feed_id = feedId;
            // 传入了动态数据时，直接显示头部
            if (feedData != null) {
                feed = feedData;
                // Guards against adding headerView a second time; initListView has already added
                // it once.
                if (listView.getHeaderViewsCount() < 2) {
                    listView.addHeaderView(headerView);
                }
                // With a header to show, auto load-more is turned on right away.
                pullListView.showAutoLoadMore();
                bindFeedData();
            } else {
                // 隐藏头部布局
                headerView.setVisibility(View.GONE);
                // Auto load-more stays off until onLoadStart finds rows in the list.
                pullListView.hideAutoLoadMore();
            }
        }
        // Computed from the device's current zone on every parse. getRawOffset leaves out daylight
        // saving, so the value does not change with summer time.
        timezoneOffset = Integer.toBinaryString(Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
        // The merger is created after feedId is parsed, because it loads by that id.
        merger = new FeedCommentsAndLikersMerger(fragmentActive, this, feedId, this);
        //用户主页照片墙进入，头部不显示
        if ((FROM_CODE.USER_PHOTO_WALL.equals(fromSource)) && getActivity() != null) {
            // Photo wall mode hides the time, text, operation row and title bar, and restyles the
            // input bar with a visible top line, a white background and a grey input shape.
            timeView.setVisibility(View.GONE);
            feedContentLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            TextView topLine = (TextView) rootView.findViewById(R.id.tv_input_top_line);
            topLine.setVisibility(View.VISIBLE);
            inputLayoutUp.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            commentInput.setBackgroundResource(R.drawable.shape_msg_chatting_input_gray_solid);
        }
    }

    /**
     * Id of the comment being answered. A row's reply tap or the reply_id argument sets it, and it
     * is sent only when replyToOwner is false and the login name differs from feedUserName.
     */
    private String replyId;
    /**
     * True means the next comment goes to the feed itself with is_reply "0". It is set back to
     * true after each successful send and by the header comment button.
     */
    private boolean replyToOwner = true;

    /**
     * Sets up the back button, the title and a three-dot menu whose items depend on whether the
     * login uid equals feedUid.
     */
    private void initTitleBar() {
        titleBar = rootView.findViewById(R.id.title);
        leftButton = (TextView) titleBar.findViewById(R.id.ctt_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the whole host activity.
                getActivity().finish();
            }
        });
        centerTitle = (TextView) titleBar.findViewById(R.id.ctt_center);
        centerTitle.setText(activity.getResources().getString(R.string.feed_details));
        rightButton = (TextView) titleBar.findViewById(R.id.ctt_right);
        // The right button shows an icon string instead of text.
        rightButton.setText(R.string.icon_common_right_three_dot);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前用户uid和动态作者uid相同，显示"删除"
                if (UserInfo.getInstance().getLoginResult().getUid().equals(feedUid)) {
                    CommonShowBottomWindow.showActionSheet((FragmentActivity) activity,
                            activity.getResources().getStringArray((R.array.feed_item_del)),
                            new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet sheet, boolean cancelled) {
                                }

                                @Override
                                public void onItemClick(ActionSheet sheet, int index) {
                                    // Item positions must follow the arrays feed_item_del and
                                    // feed_item. Index 0 opens the list of users for this feed;
                                    // index 1 deletes after confirmation for the author, or
                                    // reports for others.
                                    switch (index) {
                                        case 0:
                                            // Opens the user list for this feed with type 2, the
                                            // same call used by the like count label and the liker
                                            // rows.
                                            RecommendUsersFragment.startWithFeedTid(activity, 2, feedId);
                                            break;
                                        case 1: // 删除
                                            // The feed is deleted only after the positive button
                                            // of the confirm dialog; dismissing it does nothing.
                                            CommonAlertDialog.showDialog(activity, null, activity.getResources().getString(R.string.common_string_notice),
                                                    activity.getResources().getString(R.string.del_feed),
                                                    null, null, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            deleteFeed(feedId);
                                                        }
                                                    }, null, null, true);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                }
                // 当前用户是查看其他人的动态，显示“举报”
                else {
                    CommonShowBottomWindow.showActionSheet((FragmentActivity) activity,
                            activity.getResources().getStringArray((R.array.feed_item)), new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet sheet, boolean cancelled) {
                                }

                                // 处理菜单返回结果
                                @Override
                                public void onItemClick(ActionSheet sheet, int index) {
                                    switch (index) {
                                        case 0:
                                            // Same user list as the author menu, so both menus
                                            // start with the same first item.
                                            RecommendUsersFragment.startWithFeedTid(activity, 2, feedId);
                                            break;
                                        case 1: // 举报
                                            // Opens the report page with type 2 for this feed; its
                                            // result reaches onActivityResult under
                                            // REQUEST_CODE.REPORT.
                                            ReportFragment.start(getActivity(), 2, feedId);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                }
            }
        });
    }

    // 删除动态
    private void deleteFeed(String id) {
        // Deletes by id while the loading dialog is up. On success it toasts, tells
        // FeedDataObserver the feed's id and finishes the host activity.
        CommonHttpUtils.deleteTicktock(activity,
                new BluedUIHttpResponse<BluedEntityA<Object>>(fragmentActive) {
                    @Override
                    protected void onUIUpdate(BluedEntityA<Object> entityA) {
                        onDeleteResult(entityA);
                    }

                    @Override
                    public void onUIStart() {
                        super.onUIStart();
                        CommonMethod.showDialog(loadingDialog);
                    }

                    protected void onDeleteResult(BluedEntityA<Object> entityA) {
                        AppMethods.showToast(R.string.del_success);
                        //通知主页面，刷新列表
                        FeedDataObserver.getInstance().notifyFeedDeleted(feed.feed_id);
                        getActivity().finish();
                    }

                    @Override
                    protected void onUIFinish() {
                        super.onUIFinish();
                        CommonMethod.closeDialog(loadingDialog);
                    }
                },
                id,
                fragmentActive);
    }

    // 初始化列表
    private void initListView() {
        // Sets the inflater again to the same value initViews gave it.
        inflater = LayoutInflater.from(activity);
        pullListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.list_view);
        // Pull-down is enabled; it reloads from the first page through the listener below.
        pullListView.setRefreshEnabled(true);
        listView = pullListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false); // 不显示头部的分割线
        listView.setDividerHeight(0); // 去除分割线高度

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The list is put into its refreshing state 100 ms after setup, posted on the list
                // view, instead of during setup.
                pullListView.setRefreshing();
            }
        };
        pullListView.postDelayed(runnable, 100);

        // The header is added before setAdapter, because older ListView versions throw if a header
        // is added after the adapter is set.
        listView.addHeaderView(headerView);
        // Created with no delegate, so the list shows only the header until the first load sets
        // one.
        commenAndLikerAdapter = new CommenAndLikerAdapter();
        listView.setAdapter(commenAndLikerAdapter);

        pullListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // Pull-down reloads from the first comment page. onMore asks the merger for the
                // next one.
                commentPage = 1;
                merger.refresh2();
            }

            @Override
            public void onLoadMore() {
                // commentPage only counts pages here; the merger keeps its own page state for
                // loadMore2.
                commentPage++;
                merger.loadMore2();
            }
        });
        // Auto load-more is turned on at setup; parseArguments may turn it off again when no feed
        // was passed.
        pullListView.showAutoLoadMore();
    }
    // 列表相关
    private int commentPage = 1; // 评论页码
    private int pageSize = 10; // 评论分页大小

    // 点赞View适配器
    public class ZanViewAdapter extends BaseAdapter {
        /**
         * Fragment whose likers, inflater, activity and options the rows use. It must be set
         * before the list asks this adapter for rows.
         */
        FeedDetailsFragment owner;

        @Override
        public int getCount() {
            // Row count follows the owner's likers list.
            return this.owner.likers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a liker; callers that need data read
            // owner.likers.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.owner.inflater.inflate(R.layout.fragment_zan_item, null);
                // Uses the fragment-level ViewHolder, which holds only avatarView. Being an inner
                // class, it is created through the owner instance.
                holder = this.owner.new ViewHolder();
                holder.avatarView = ((AutoAttachRecyclingImageView) convertView.findViewById(R.id.zan_header));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BluedLiked likes = this.owner.likers.get(position);
            if (likes != null) {
                // A null liker leaves the recycled row's previous avatar in place.
                holder.avatarView.loadImage(ImageUtils.appendSizeSuffix(1, likes.avatar), this.owner.avatarOptions, null);
            }
            // Every row opens the same full liker list for this feed, not the profile of the
            // tapped user.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendUsersFragment.startWithFeedTid(ZanViewAdapter.this.owner.activity, 2, ZanViewAdapter.this.owner.feedId);
                }
            });
            return convertView;
        }
    }

    // 点赞和评论适配器
    public class CommenAndLikerAdapter extends BaseAdapter {

        /**
         * These fields shadow the fragment's own commentAdapter and zanAdapter. Only the delegate
         * set through the setters below is used here.
         */
        private FeedDetailsListAdapter commentAdapter;
        private ZanAdapter zanAdapter;

        /**
         * Setting one delegate clears the other, so at most one is active. notifyDataSetChanged
         * then redraws the list through the new delegate.
         */
        public void setCommentAdapter(FeedDetailsListAdapter adapter) {
            commentAdapter = adapter;
            zanAdapter = null;
            notifyDataSetChanged();
        }

        public void setZanAdapter(ZanAdapter adapter) {
            zanAdapter = adapter;
            commentAdapter = null;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Comments win when a delegate is set, likers come next, and with neither the list has
            // no rows below the header.
            if (commentAdapter != null) {
                return commentAdapter.getCount();
            } else if (zanAdapter != null) {
                return zanAdapter.getCount();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (commentAdapter != null) {
                return commentAdapter.getItem(position);
            } else if (zanAdapter != null) {
                return zanAdapter.getItem(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            if (commentAdapter != null) {
                return commentAdapter.getItemId(position);
            } else if (zanAdapter != null) {
                return zanAdapter.getItemId(position);
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (commentAdapter != null) {
                return commentAdapter.getView(position, convertView, parent);
            } else if (zanAdapter != null) {
                return zanAdapter.getView(position, convertView, parent);
            }
            // null is returned only when no delegate is set, which is also when getCount returns
            // 0.
            return null;
        }
    }

    // 详情页评论适配器
    public class FeedDetailsListAdapter extends BaseAdapter {
        Activity activity;
        private Emotion emotion;
        private LayoutInflater inflater;
        /**
         * Own copy of the merger's comments, replaced by setComments. Deletion removes an entry
         * from this list and from the merger.
         */
        private List<FeedComment> comments = new ArrayList<>();
        private int screenWidth;

        public FeedDetailsListAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

            // 初始化表情键
            this.emotion = new Emotion(activity);

        }

        /**
         * The adapter keeps its own list. A null or empty argument clears it.
         */
        public void setComments(List<FeedComment> newComments) {
            this.comments.clear();
            if (newComments != null && newComments.size() > 0) {
                this.comments.addAll(newComments);
            }
            notifyDataSetChanged();
        }


        /**
         * Row views found once on inflate and kept in the row's tag.
         */
        class ViewHolder {
            public RoundedImageView headerView;
            public TextView timeView;
            public TextView replyView;
            public TextView commentView;
            public LinearLayout translateLine;
            public TextView translateStatus;
            public TextView translatedView;
            public ImageView verifyIcon;
            public ImageView deleteIcon;

            private ViewHolder() {
            }
        }

        @Override
        public int getCount() {
            return this.comments.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the comment; the adapter reads comments itself by
            // position.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView != null) {
                // The same ListView also shows liker rows from ZanAdapter, because
                // CommenAndLikerAdapter swaps delegates and declares no view types. A recycled row
                // whose tag is not this holder is discarded and inflated again.
                if (!(convertView.getTag() instanceof ViewHolder)) {
                    convertView = null;
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.fragment_feed_details_item, null);
                holder.headerView = (RoundedImageView) convertView.findViewById(R.id.header_view);
                holder.commentView = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.translateLine = (LinearLayout) convertView.findViewById(R.id.ll_translate_line);
                holder.translateStatus = (TextView) convertView.findViewById(R.id.tv_translate_status);
                holder.translatedView = (TextView) convertView.findViewById(R.id.tv_comment_translated);
                holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
                holder.replyView = (TextView) convertView.findViewById(R.id.tv_reply);
                holder.verifyIcon = (ImageView) convertView.findViewById(R.id.img_verify);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.img_delete);
                convertView.setTag(holder);
            }
            // Positions asked for by the list stay below getCount, which is this list's size.
            final FeedComment comment = this.comments.get(position);
            // The verify badge is set from the comment's vbadge and live values.
            CommonMethod.setVerifyIcon(holder.verifyIcon, comment.vbadge, comment.live, 3);

            holder.headerView.loadImage(ImageUtils.appendSizeSuffix(1, comment.user_avatar), FeedDetailsFragment.this.avatarOptions, null);
            // An empty timestamp clears the field, so a recycled row does not keep the old time.
            if (!TextUtils.isEmpty(comment.comment_timestamp)) {
                holder.timeView.setText(CommonMethod.formatTimestamp(activity, CommonMethod.toTimeMillis(comment.comment_timestamp)));
            } else {
                holder.timeView.setText("");
            }

            // 回复
            if (!StringDealwith.isNullOrEmpty(comment.is_reply)) {
                if ("1".equals(comment.is_reply)) {
                    bindCommentText(holder.commentView, comment, true, false);
                } else if ("0".equals(comment.is_reply)) {
                    bindCommentText(holder.commentView, comment, false, false);
                } else {
                    holder.commentView.setText("");
                }
            } else {
                holder.commentView.setText("");
            }

            // 翻译
            if (!StringDealwith.isNullOrEmpty(comment.comment_content_translated_is_show)) {
                String isShow = comment.comment_content_translated_is_show;
                String isTranslate = comment.comment_content_translated_status;
                // The translation line shows only when is_show is "1". Status "1" shows the
                // translated text, "2" shows just the in-progress label, and any other status,
                // such as "-1" after a failure, hides both.
                if ("1".equals(isShow)) {
                    if ("1".equals(isTranslate)) {
                        holder.translateLine.setVisibility(View.VISIBLE);
                        holder.translatedView.setVisibility(View.VISIBLE);
                        if ("1".equals(comment.is_reply)) {
                            bindCommentText(holder.translatedView, comment, true, true);
                        } else if ("0".equals(comment.is_reply)) {
                            bindCommentText(holder.translatedView, comment, false, true);
                        } else {
                            holder.translatedView.setText(comment.comment_content_translated);
                        }
                        holder.translateStatus.setText(activity.getResources().getString(R.string.biao_msg_content_translate_done));
                    } else if ("2".equals(isTranslate)) { // (翻译中)
                        holder.translateLine.setVisibility(View.VISIBLE);
                        holder.translatedView.setVisibility(View.GONE);
                        holder.translateStatus.setText(activity.getResources().getString(R.string.biao_msg_content_translate_ing));
                    }
                    // 未翻译或翻译失败
                    else {
                        holder.translateLine.setVisibility(View.GONE);
                        holder.translatedView.setVisibility(View.GONE);
                    }
                } else {
                    holder.translateLine.setVisibility(View.GONE);
                    holder.translatedView.setVisibility(View.GONE);
                }
            } else { // 没翻译
                holder.translateLine.setVisibility(View.GONE);
                holder.translatedView.setVisibility(View.GONE);
            }

            // Every bind sets new listeners that capture this row's comment, so recycled rows act
            // on the item they show now.
            holder.headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records a profile visit event and a "profile_tt_detail" user point before
                    // opening the commenter's profile.
                    DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");
                    BuriedPointTool.getInstance().sendUserPoint("profile_tt_detail");

                    UserInfoFragment.startWithBadge(activity, comment.comment_uid, comment.user_name, ImageUtils.appendSizeSuffix(1, comment.user_avatar), comment.vbadge);
                }
            });

            // Long-press on the original text opens the full menu; on the translated text it opens
            // the copy-and-report menu.
            holder.commentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMoreDialog(null, comment, false);
                    return true;
                }
            });

            holder.translatedView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMoreDialog(null, comment, true);
                    return true;
                }
            });

            // A final copy of the holder is kept so the listener can mark this row's reply button
            // as the scroll anchor.
            final ViewHolder replyHolder = holder;
            holder.replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored while the keyboard helper reports busy, as with the emoji toggle.
                    boolean isBusy = KeyBoardFragment.isKeyboardBusy();
                    if (!isBusy) {
                        KeyboardTool.showKeyboard(getActivity());
                        // Replying to one's own comment falls back to commenting on the feed.
                        // Replying to another user stores that comment's id as replyId for
                        // sendComment.
                        if (comment.comment_uid.equals(UserInfo.getInstance().getLoginResult().getUid())) {
                            // Answering one's own comment resets the hint to the plain write text;
                            // replyId keeps its old value but is not sent while replyToOwner is
                            // true.
                            replyToOwner = true;
                            commentInput.setHint(FeedDetailsListAdapter.this.activity.getString(R.string.write_text));
                        } else {
                            replyToOwner = false;
                            commentInput.setHint("@" + comment.user_name + ":");
                            replyId = comment.comment_id;
                        }
                        replyAnchorView = replyHolder.replyView;
                    }
                }
            });

            // The delete icon is shown only when the server marks the comment deletable with "1".
            // Recycled rows hide it otherwise.
            if ("1".equals(comment.comment_allow_delete)) {
                // The listener is set each time the icon is shown, so it always deletes this row's
                // comment.
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteComment(comment);
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            return convertView;
        }


        /**
         * 绑定评论和回复文本
         *
         * @param view
         * @param comment
         * @param isReply
         * @param isTranslated
         */
        private void bindCommentText(TextView view, FeedComment comment, boolean isReply, boolean isTranslated) {
            // Name rules: with a note the name goes through formatNoteName(note, name); without
            // one the plain name is used. Colons are removed either way, and a missing name leaves
            // it empty.
            String userName = "";
            if (!StringDealwith.isNullOrEmpty(comment.user_name)) {
                if (!StringDealwith.isNullOrEmpty(comment.note)) {
                    String nameComment = comment.user_name.replace(":", "");
                    userName = CommonMethod.formatNoteName(comment.note, nameComment);
                } else {
                    userName = comment.user_name.replace(":", "");
                }
            }
            // uid and avatar are handed to the name's click span, which opens this user's profile.
            String uid = comment.comment_uid;
            String avatar = comment.user_avatar;
            String reply = comment.reply_name;
            // Only the content part switches to the translation; the name and the "@reply" prefix
            // stay the same.
            String content = isTranslated ? comment.comment_content_translated : comment.comment_content;

            // Built as "name[ @reply]: content  ". For example, user "Ann:" replying to "Bob" with
            // "hi" gives "Ann @Bob: hi  ". Colons are removed from the name so the separator is
            // the only colon in the prefix.
            String name = userName + ((isReply) ? " @" + reply : "") + ": " + content + "  ";
            // The name is at the start of the built text, so offset 0 to userName.length() covers
            // exactly the name.
            SpannableStringBuilder sb = new SpannableStringBuilder(name);
            // The click span and bold style cover only the name prefix. An empty name gives
            // zero-length spans and no clickable area.
            sb.setSpan(new RevoClickSpan(activity, sb.toString().substring(0, userName.length()), uid, userName, avatar),
                    0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Bold type is applied over the same range as the click span.
            sb.setSpan(new CalligraphyTypefaceSpan(Typeface.DEFAULT_BOLD), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The built spans and the blue link color are handed to setRichText, which sets the
            // text on the view.
            BluedCommonUtils.setRichText(view, sb, R.color.common_blue, 2);
        }

        // 删除评论确认框
        public void confirmDeleteComment(final FeedComment comment) {
            // Builds a confirm dialog with a short preview of the comment and deletes it on
            // confirm.
            String hint = getResources().getString(R.string.hint);
            String commnetStr = comment.comment_content;
            commnetStr = BluedCommonUtils.parseAtMentions(commnetStr, false).toString();
            // Preview length in chars before "..." is added.
            int length = 14;
            // The preview keeps at most 14 chars plus "...". For example, a 20-char comment shows
            // its first 14 followed by "..." (17 in all).
            if (commnetStr.length() > length) {
                commnetStr = commnetStr.substring(0, length) + "...";
            }
            // The preview is inserted into the delete_comment_confirm text with String.format.
            String message = String.format(getResources().getString(R.string.delete_comment_confirm), commnetStr);
            String confirm = getString(R.string.delete);
            CommonAlertDialog.showDialog(activity, null, hint, message, null, confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both ids come from the comment itself, not from the fragment's
                            // feedId.
                            String feedId = comment.feed_id;
                            String commentId = comment.comment_id;
                            CommonHttpUtils.deleteFeedComment(getActivity(),
                                    new BluedUIHttpResponse<BluedEntityA<Object>>(fragmentActive) {

                                        @Override
                                        protected void onUIUpdate(BluedEntityA<Object> entityA) {
                                            onDeleteCommentResult(entityA);
                                        }

                                        protected void onDeleteCommentResult(BluedEntityA<Object> entityA) {
                                            // Only code 200 counts as success. The comment is
                                            // removed both locally and from the merger, and
                                            // reattaching the adapter refreshes the list, before
                                            // the count is lowered.
                                            if (entityA.code == 200) {
                                                comments.remove(comment);
                                                merger.removeComment(comment);
                                                commenAndLikerAdapter.setCommentAdapter(FeedDetailsFragment.this.commentAdapter);
                                                // The feed's count is lowered by one as a string,
                                                // for example "5" becomes "4".
                                                feed.feed_comment = (String.valueOf(Integer.parseInt(feed.feed_comment) - 1));
                                                updateCommentCount();
                                                // Observers get the feed id and the deleted
                                                // comment's id.
                                                FeedDataObserver.getInstance().notifyFeedUpdated(comment.feed_id, comment.comment_id);
                                                AppMethods.showToast(AppInfo.getAppContext().getResources().getString(R.string.del_success));
                                            } else {
                                                AppMethods.showToast(AppInfo.getAppContext().getResources().getString(R.string.common_net_error));
                                            }
                                        }
                                    },
                                    feedId,
                                    commentId,
                                    fragmentActive);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        // The cancel button has no action of its own.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    null,
                    true);
        }

        /**
         * Click span over a commenter's name. A tap opens that user's profile, and the name is
         * drawn dark, bold and without underline.
         */
        public class RevoClickSpan extends ClickableSpan {
            Context context;
            String nameText;
            String uid;
            String name;
            String avatar;

            public RevoClickSpan(Context context, String nameText, String uid, String name, String avatar) {
                this.context = context;
                this.nameText = nameText;
                this.uid = uid;
                this.name = name;
                this.avatar = avatar;
            }

            @Override
            public void onClick(View widget) {
                // Clears the selection that the tap leaves on the span text.
                Selection.removeSelection((Spannable) ((TextView) widget).getText());
                // Records the same visit event and "profile_tt_detail" point as the avatar tap.
                DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");
                BuriedPointTool.getInstance().sendUserPoint("profile_tt_detail");

                // Opens the profile with the uid, the shown name and the avatar kept in the span.
                UserInfoFragment.startWithProfile(context, uid, name, avatar);
            }

            /**
             * Overrides the default link style: dark text, bold, no underline.
             */
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.common_text_black_deep));
                ds.setFakeBoldText(true);
                ds.setUnderlineText(false);
            }
        }
    }

    // 多张照片的 GridView 适配器
    public class PhotoAdapter extends BaseAdapter {
        /**
         * Holds the feed passed in, not the fragment field; bindMediaContent makes a new adapter
         * on each bind.
         */
        private BluedIngSelfFeed feed;

        public PhotoAdapter(BluedIngSelfFeed feed) {
            this.feed = feed;
        }

        @Override
        public int getCount() {
            // feed_pics must be non-null. bindMediaContent creates this adapter only for a
            // non-empty array.
            return this.feed.feed_pics.length;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedDetailsFragment.this.activity).inflate(R.layout.fragment_feed_grid_item, null);
                holder = new ViewHolder();
                holder.photoView = ((RoundedImageView) convertView.findViewById(R.id.photo_view));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each cell loads its own url from feed_pics by position.
            final String feedUrl = feed.feed_pics[position];
            // Grid photos load the url as stored, unlike the single photo, which adds a
            // screen-size suffix first.
            holder.photoView.loadImage(feedUrl, FeedDetailsFragment.this.imageOptions, null);

            // The first grid image's url becomes the share image read by the share button.
            if (position == 0) {
                FeedDetailsFragment.this.shareLayout.setTag(feedUrl);
            }

            // 查看大图
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer opens at the tapped cell's position within all the feed's
                    // pictures.
                    BasePhotoFragment.show(activity, PhotoAdapter.this.feed.feed_pics, position, 0, imageOptions);
                }
            });
            return convertView;
        }

        class ViewHolder {
            RoundedImageView photoView;

            private ViewHolder() {
            }
        }
    }

    /**
     * Holder for ZanViewAdapter rows, kept in each row's tag.
     */
    public class ViewHolder {

        public AutoAttachRecyclingImageView avatarView;

    }

    // 数据相关回调接口
    @Override
    public void onLoadStart(int type) {
        // Logs the callback type under the "tempTest" tag.
        Log.v("tempTest", "onDataUpdate(), type:" + type);
        // Type 0 is the comments list and type 1 is the likers list. Either way the loading dialog
        // and the refresh and load-more states are closed afterwards.
        switch (type) {
            case 0: // 评论列表加载完成
                onCommentsLoaded();
                break;
            case 1: // 点赞列表加载完成
                onLikersLoaded();
                break;
        }
        CommonMethod.closeDialog(loadingDialog);
        this.pullListView.onRefreshComplete();
        this.pullListView.onLoadMoreComplete();
        // 列表为空时关闭自动加载更多
        int commentCount = commenAndLikerAdapter.getCount();
        // Auto load-more is hidden while the shown list is empty, so an empty tab does not keep
        // requesting more pages.
        if (commentCount <= 0) {
            pullListView.hideAutoLoadMore();
        } else {
            pullListView.showAutoLoadMore();
        }
    }

    @Override
    public void onLoadEnd(int type) {
        // Unlike onLoadStart, this does not end the refresh or load-more states and does not touch
        // the adapters.
        CommonMethod.closeDialog(loadingDialog);
        // Auto load-more is hidden whatever the current list holds.
        this.pullListView.hideAutoLoadMore();
    }

    private void onCommentsLoaded() {
        // Made once and reused, so later pages and refreshes update the same adapter.
        if (commentAdapter == null) {
            commentAdapter = new FeedDetailsListAdapter(activity);
        }
        // 更新动态数据和评论数据
        BluedIngSelfFeed feedData = merger.getFeed();
        // Playback is stopped before the header may be rebound with new video info.
        this.videoView.stopPlayback();
        // Logs how many comment pages the merger has loaded.
        Log.v("tempTest", "commentPage:" + merger.getLoadedCommentPages());
        if (feedData != null) {
            // Only the first page replaces the feed and rebinds the header. Later pages copy just
            // the comment list, so local header state such as like toggles and shown translations
            // is kept while paging.
            if (merger.getLoadedCommentPages() <= 1) {
                feed = feedData;
                bindFeedData();
            } else {
                feed.comments = feedData.comments;
            }
        }
        // The adapter copies the merger's whole comment list, and reattaching it makes comments
        // the shown delegate, whichever tab was shown before.
        commentAdapter.setComments(merger.getComments());
        commenAndLikerAdapter.setCommentAdapter(commentAdapter);
    }

    private void onLikersLoaded() {
        // A null likers list keeps whatever the list shows now.
        if (merger.getLikers() != null) {
            if (zanAdapter == null) {
                // Made once with the outer adapter and fragmentActive, then reused on later loads.
                zanAdapter = new ZanAdapter(activity, fragmentActive, commenAndLikerAdapter);
            }
            // The merger's likers replace the adapter's list, and the outer adapter switches to
            // it.
            zanAdapter.setLikers(merger.getLikers());
            commenAndLikerAdapter.setZanAdapter(zanAdapter);
        }
    }

    /**
     * Fills the header from feed and sets its click handlers. It runs when feed data was passed in
     * and on each first comment page. In photo wall mode only the liker bar and the like count are
     * bound.
     */
    private void bindFeedData() {
        // The header may have been hidden in parseArguments; binding data makes it visible.
        headerView.setVisibility(View.VISIBLE);
        if (feed != null) {
            // A new adapter over feed.liked on every bind. The like tap later edits that same list
            // and calls notifyDataChanged.
            likerFlowLayout.setAdapter(new TagAdapter<BluedLiked>(feed.liked) {
                @Override
                public View getView(FlowLayout parent, int position, final BluedLiked bluedLiked) {
                    View itemView = LayoutInflater.from(FeedDetailsFragment.this.getActivity()).inflate(R.layout.common_avatar, likerFlowLayout, false);
                    RoundedImageView avatarView = (RoundedImageView) itemView.findViewById(R.id.riv_common_avatar);
                    ImageView imgVerifyV = (ImageView) itemView.findViewById(R.id.img_common_verify);
                    // Likers show a badge from vbadge only; no live value is passed.
                    CommonMethod.setVerifyIcon(imgVerifyV, bluedLiked.vbadge, null, 3);
                    avatarView.loadImage(ImageUtils.appendSizeSuffix(1, bluedLiked.avatar), avatarOptions, null);
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");
                            BuriedPointTool.getInstance().sendUserPoint("profile_tt_detail");

                            // The badge argument is empty here, unlike the author and commenter
                            // taps, which pass vbadge.
                            UserInfoFragment.startWithBadge(activity, bluedLiked.uid, bluedLiked.name, ImageUtils.appendSizeSuffix(1, bluedLiked.avatar), "");
                        }
                    });
                    return itemView;
                }
            });


            // Like count and liker bar visibility are set even in photo wall mode.
            updateLikeCount();
            this.likedCountRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendUsersFragment.startWithFeedTid(activity, 2, FeedDetailsFragment.this.feedId);
                }
            });
            //用户主页照片墙，不设置
            if (!FROM_CODE.USER_PHOTO_WALL.equals(fromSource)) {
                // 设置认证视图
                CommonMethod.setVerifyIcon(this.verifyIcon, feed.vbadge, feed.live, 3);
                // 设置用户头像
                if (!StringDealwith.isNullOrEmpty(feed.feed_uid)) {
                    // feedUid keeps its last non-empty value, so an empty feed_uid does not clear
                    // it.
                    feedUid = feed.feed_uid;
                }
                if (!StringDealwith.isNullOrEmpty(feed.user_avatar)) {
                    // The author avatar uses size suffix 0, while list and liker avatars use 1.
                    userAvatar.loadImage(ImageUtils.appendSizeSuffix(0, feed.user_avatar), avatarOptions, null);
                } else {
                    userAvatar.setImageResource(R.drawable.user_bg_round);
                }

                // 设置地理位置信息
                if (!StringDealwith.isNullOrEmpty(feed.location)
                        && !"0".equals(feed.location_lat) && !"0".equals(feed.location_lot)) {
                    // Location shows only when it has a name and neither coordinate is "0".
                    locationView.setVisibility(View.VISIBLE);
                    locationView.setText(feed.location + " ");
                    locationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The map opens only after location permission is granted; a denial
                            // does nothing.
                            PermissionHelper.checkLocationPermission(getActivity(), new PermissionHelper.PermissionCallbacks() {
                                @Override
                                public void onPermissionsGranted(int requestCode, List<String> perms) {
                                    // The map screen gets the feed's longitude, latitude and place
                                    // name under SendPositionActivity's extra keys.
                                    Intent intent = new Intent(activity, ShowPositionActivity.class);
                                    intent.putExtra(SendPositionActivity.EXTRA_LONGITUDE, feed.location_lot);
                                    intent.putExtra(SendPositionActivity.EXTRA_LATITUDE, feed.location_lat);
                                    intent.putExtra(SendPositionActivity.EXTRA_ADDRESS, feed.location);
                                    activity.startActivity(intent);
                                }

                                @Override
                                public void onPermissionsDenied(int requestCode, List<String> perms) {
                                }
                            });
                        }
                    });
                } else {
                    locationView.setVisibility(View.GONE);
                }
                if (!StringDealwith.isNullOrEmpty(feed.user_name)) {
                    if (!StringDealwith.isNullOrEmpty(feed.note)) {
                        nameView.setText(CommonMethod.formatNoteName(feed.note, feed.user_name));
                    } else {
                        nameView.setText(this.feed.user_name);
                    }
                } else {
                    nameView.setText("");
                }
                // 设置关注状态
                if (!StringDealwith.isNullOrEmpty(this.feed.relationship)) {
                    // Own feed: no follow button. Relationship "0" or "2" shows it in the state
                    // for that value; any other value hides it.
                    if (UserInfo.getInstance().getLoginResult().getUid().equals(feed.feed_uid)) {
                        followButton.setVisibility(View.GONE);
                    } else if ("0".equals(feed.relationship) || "2".equals(feed.relationship)) {
                        followButton.setVisibility(View.VISIBLE);
                        UserUtils.getInstance().setFollowButtonState(getActivity(), followButton, StringDealwith.parseIntOrDefault(feed.relationship, 0));
                    } else { // 关注后关系，隐藏按钮
                        followButton.setVisibility(View.GONE);
                    }
                } else {
                    followButton.setVisibility(View.GONE);
                }

                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The relationship is checked again on tap, so a follow that already
                        // succeeded does not send a second request.
                        if (!TextUtils.isEmpty(feed.relationship) && ("0".equals(feed.relationship) || "2".equals(feed.relationship))) {
                            followAuthor();
                        }
                    }
                });

                if (!StringDealwith.isNullOrEmpty(this.feed.feed_content)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    // Rich text in blue. A long-press anywhere on the content opens the feed menu
                    // for the original text.
                    BluedCommonUtils.setRichText(contentView, this.feed.feed_content, R.color.common_blue, 1);
                    contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public boolean onLongClick(View view) {
                            showMoreDialog(feed, null, false);
                            return true;
                        }
                    });
                } else {
                    contentLayout.setVisibility(View.GONE);
                }

                // 设置翻译文本
                if (!StringDealwith.isNullOrEmpty(this.feed.feed_content_translated)) {
                    // Visibility follows the shown flag, so a translation turned off earlier stays
                    // hidden after a rebind.
                    if ("1".equals(feed.feed_content_translated_is_show)) { // 显示翻译文本
                        translateLine.setVisibility(View.VISIBLE);
                        translatedLayout.setVisibility(View.VISIBLE);
                    } else { // 隐藏翻译文本
                        translateLine.setVisibility(View.GONE);
                        translatedLayout.setVisibility(View.GONE);
                    }
                    // Translated text is bound even while hidden, so showing it later needs no
                    // rebind.
                    BluedCommonUtils.setRichText(translatedContent, this.feed.feed_content_translated, R.color.common_blue, 1);
                } else {
                    translateLine.setVisibility(View.GONE);
                    translatedLayout.setVisibility(View.GONE);
                }

                translatedLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public boolean onLongClick(View view) {
                        // Long-press on the translation opens the shorter copy-and-report menu.
                        showMoreDialog(feed, null, true);
                        return true;
                    }
                });
                // 设置时间戳
                updateTimestamp();
                // 更新评论数
                updateCommentCount();
                // 更新赞, 绑定点赞事件
                bindOperationViews();

                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A blocked relationship disables sharing, and the same check guards the
                        // header comment button.
                        if (!CommonMethod.isRelationshipBlocked(feed.relationship)) {
                            // Shares with the image url stored in shareLayout's tag, or with ""
                            // when no image was stored.
                            Bitmap bitmap = ImageUtils.loadBitmap((shareLayout.getTag() == null ? "" : (String) shareLayout.getTag()), imageOptions);
                            // Shares the feed together with the video view and the image loaded
                            // from the stored url.
                            ShareTool.getInstance().shareFeed(activity, videoView, null, bitmap, feed);
                        }
                    }
                });

                commentsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Commenting from the header targets the feed itself and anchors the
                        // scroll to the comment button.
                        if (!CommonMethod.isRelationshipBlocked(feed.relationship)) {
                            replyToOwner = true;
                            commentInput.setHint(activity.getString(R.string.write_text));
                            KeyboardTool.showKeyboard(getActivity());
                            replyAnchorView = commentsLayout;
                        }
                    }
                });
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored until the feed has an author uid.
                        if (feed == null || TextUtils.isEmpty(feed.feed_uid)) {
                            return;
                        }
                        DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");
                        // Author taps record "profile_tt_list"; commenter and liker taps record
                        // "profile_tt_detail".
                        BuriedPointTool.getInstance().sendUserPoint("profile_tt_list");
                        UserInfoFragment.startWithBadge(activity, feed.feed_uid, feed.user_name,
                                ImageUtils.appendSizeSuffix(0, feed.user_avatar), feed.vbadge);
                    }
                });

                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feed == null || TextUtils.isEmpty(feed.feed_uid)) {
                            return;
                        }
                        DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");
                        BuriedPointTool.getInstance().sendUserPoint("profile_tt_list");
                        UserInfoFragment.startWithBadge(activity, feed.feed_uid, feed.user_name,
                                ImageUtils.appendSizeSuffix(0, feed.user_avatar), feed.vbadge);
                    }
                });
                // Media is bound last, after text, counts and handlers.
                bindMediaContent();
            }
        }
    }

    // 关注他人
    private void followAuthor() {
        // Follows the feed author with the loading dialog up until onUIFinish closes it after
        // success or error.
        CommonMethod.showDialog(loadingDialog);
        CommonHttpUtils.followUser(
                new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(fragmentActive) {
                    @Override
                    protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> entityA) {
                        onFollowResult(entityA);
                    }

                    protected void onFollowResult(BluedEntityA<BluedRecommendUsers> entityA) {
                        // A null reply item means nothing changed; the button stays as it was.
                        BluedRecommendUsers flag = entityA.getSingleData();
                        if (flag != null) {
                            // The login result's attention count is set to 1, and the settings and
                            // user-info observers are notified.
                            UserInfo.getInstance().getLoginResult().setAttentionCount(1);
                            SystemSettingObserver.getInstance().notifyObservers();
                            UserInfoDataObserver.getInstance().notifyObservers();
                            // The relationship comes from the server reply. The button shows the
                            // following state for one second, then hides.
                            feed.relationship = flag.relationship;
                            // The button shows the following state before the delayed hide below.
                            UserUtils.getInstance().setFollowingState(getActivity(), followButton);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    followButton.setVisibility(View.GONE);
                                }
                            }, 1000);
                            // Other screens get the author uid and the new relationship.
                            RelationshipObserver.getInstance().notifyObservers(feedUid, feed.relationship);
                        }
                    }

                    @Override
                    public void onUIFinish() {
                        super.onUIFinish();
                        CommonMethod.closeDialog(loadingDialog);
                    }
                },
                UserInfo.getInstance().getLoginResult().getUid(), feed.feed_uid, "", fragmentActive);
    }

    /**
     * Builds the long-press menu for either the feed or one comment, then runs the chosen action
     * against that item.
     */
    private void showMoreDialog(final BluedIngSelfFeed feed, final FeedComment comment, final boolean isTranslated) {

        // Exactly one of feed and comment is expected. feed wins when both are given, and comment
        // must be non-null when feed is null.
        final String contentStr = (feed != null) ? feed.feed_content : comment.comment_content;
        final String contentTransStr = (feed != null) ? feed.feed_content_translated : comment.comment_content_translated;
        String isTranslatedStr = (feed != null) ? feed.feed_content_translated_status : comment.comment_content_translated_status;
        final String isVisibleStr = (feed != null) ? feed.feed_content_translated_is_show : comment.comment_content_translated_is_show;
        String userId = (feed != null) ? feed.feed_uid : comment.comment_uid;

        String translateOrNot;
        // The item reads "untranslate" only when translated text exists, its status is "1" and it
        // is currently shown. Otherwise it offers translation.
        if (!StringDealwith.isNullOrEmpty(contentTransStr) && "1".equals(isTranslatedStr)) { // 有翻译文本
            if ("1".equals(isVisibleStr)) {
                translateOrNot = activity.getResources().getString(R.string.biao_msg_content_untranslate);
            } else {
                translateOrNot = activity.getResources().getString(R.string.biao_msg_content_translate);
            }
        } else {
            translateOrNot = activity.getResources().getString(R.string.biao_msg_content_translate);
        }

        // Opened from translated text, the menu has only copy and report. A comment the user
        // wrote, or one on the user's own feed, also gets delete. Everything else gets copy,
        // translate and report.
        String[] itemArray;
        if (isTranslated) {
            String[] array = {
                    activity.getResources().getString(R.string.common_copy),
                    activity.getResources().getString(R.string.common_report)
            };
            itemArray = array;
        } else if (comment != null && (UserInfo.getInstance().getLoginResult().getUid().equals(comment.comment_uid)
                || UserInfo.getInstance().getLoginResult().getUid().equals(comment.feed_uid))) {
            String[] array = {
                    activity.getResources().getString(R.string.common_copy),
                    translateOrNot,
                    activity.getResources().getString(R.string.msg_delete),
                    activity.getResources().getString(R.string.common_report)
            };
            itemArray = array;
        } else {
            String[] array = {
                    activity.getResources().getString(R.string.common_copy),
                    translateOrNot,
                    activity.getResources().getString(R.string.common_report)
            };
            itemArray = array;
        }
        // Copied into a final so the click handler can pick its action table; for example a
        // comment the user wrote gives four items.
        final int menuLentth = itemArray.length;

        CommonAlertDialog.showItemsDialog(activity, "", itemArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Actions are picked by menu length and position, so each switch must follow the
                // item order of the matching array above. Length 2 is copy and report, 3 adds
                // translate, and 4 adds delete before report.
                if (menuLentth == 2) {
                    switch (which) {
                        case 0:
                            copyContent();
                            break;
                        case 1:
                            reportContent();
                            break;
                    }
                } else if (menuLentth == 3) {
                    switch (which) {
                        case 0:
                            copyContent();
                            break;
                        case 1:
                            toggleTranslation();
                            break;
                        case 2:
                            reportContent();
                            break;
                    }
                } else if (menuLentth == 4) {
                    switch (which) {
                        case 0:
                            copyContent();
                            break;
                        case 1:
                            toggleTranslation();
                            break;
                        case 2:
                            deleteComment();
                            break;
                        case 3:
                            reportContent();
                            break;
                    }
                }
            }

            void copyContent() {
                // Copies the translated text when the menu came from translated text, otherwise
                // the original.
                String content = isTranslated ? contentTransStr : contentStr;
                // Copies the chosen text to the clipboard and shows the copy toast.
                BiaoCommonUtils.copyToClipboard(activity, content);
                AppMethods.showToast(activity.getResources().getString(R.string.copy));
            }

            void toggleTranslation() {
                // With no translated text yet, a translation is requested. A comment is marked
                // shown with status "2" so its row renders as in progress. Otherwise only the
                // shown flag is flipped.
                if (StringDealwith.isNullOrEmpty(contentTransStr)) {
                    // The original text is sent; translateContent's callback writes the result
                    // back into feed or comment.
                    translateContent(contentStr, feed, comment);
                    if (feed != null) {
                        // For the feed only the status row appears with the in-progress label; the
                        // text block appears when the result arrives.
                        translateLine.setVisibility(View.VISIBLE);
                        translateStatus.setText(activity.getResources().getString(R.string.biao_msg_content_translate_ing));
                    } else {
                        comment.comment_content_translated_is_show = "1";
                        comment.comment_content_translated_status = "2";
                        // Rows read these flags in getView, so refreshing the list shows the
                        // in-progress label.
                        commenAndLikerAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (feed != null) {
                        if ("1".equals(isVisibleStr)) {
                            translateLine.setVisibility(View.GONE);
                            translatedLayout.setVisibility(View.GONE);
                            // The flag is stored on the feed too, so the next menu reads the new
                            // state.
                            feed.feed_content_translated_is_show = "0";
                        } else {
                            translateLine.setVisibility(View.VISIBLE);
                            translatedLayout.setVisibility(View.VISIBLE);
                            feed.feed_content_translated_is_show = "1";
                        }
                    } else {
                        if ("1".equals(isVisibleStr)) {
                            comment.comment_content_translated_is_show = "0";
                        } else {
                            comment.comment_content_translated_is_show = "1";
                        }
                        // Refreshing the list redraws the row with its translation shown or
                        // hidden.
                        commenAndLikerAdapter.notifyDataSetChanged();
                    }
                }
            }

            void reportContent() {
                // Reports only non-empty content, and always by feed id, even when the menu came
                // from a comment.
                if (!StringDealwith.isNullOrEmpty(contentStr)) {
                    String feedId = (feed != null) ? feed.feed_id : comment.feed_id;
                    ReportFragment.start(activity, 2, feedId);
                }
            }

            void deleteComment() {
                // The comment menu is reached only from rows built by commentAdapter, so it exists
                // here.
                commentAdapter.confirmDeleteComment(comment);
            }
        });
    }

    /**
     * 翻译
     *
     * @param q 内容
     */
    private void translateContent(String q, final BluedIngSelfFeed feed, final FeedComment comment) {
        // Empty text sends no request.
        if (!StringDealwith.isNullOrEmpty(q)) {
            String queryBefore = "";
            try {
                // 先转义不合法的%，再解码
                queryBefore = URLDecoder.decode(q.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String query = queryBefore;

            CommonHttpUtils.translateText(
                    new BluedUIHttpResponse<BluedEntityA<MsgContentTranslatedEntity>>(fragmentActive) {

                        // Set in onHandleError and read in onUIFinish.
                        boolean failed;

                        @Override
                        protected void onUIUpdate(BluedEntityA<MsgContentTranslatedEntity> entityA) {
                            onTranslateResult(entityA);
                        }

                        @Override
                        protected void onUIStart() {
                            super.onUIStart();
                            // The failure flag is reset on each start and read in onUIFinish after
                            // the result or error.
                            failed = false;
                        }

                        // 翻译返回结果
                        protected void onTranslateResult(BluedEntityA<MsgContentTranslatedEntity> entityA) {
                            MsgContentTranslatedEntity entity = entityA.getSingleData();
                            // Only the first result's dst is used. A missing or empty result
                            // leaves everything unchanged.
                            if (entity != null && entity.trans_result != null && entity.trans_result.size() > 0) {
                                String dstTemp = entity.trans_result.get(0).dst;
                                if (!StringDealwith.isNullOrEmpty(dstTemp)) {
                                    if (feed != null) {
                                        // Feed results are written to the fragment's feed field,
                                        // not to the feed argument.
                                        FeedDetailsFragment.this.feed.feed_content_translated = dstTemp;
                                        FeedDetailsFragment.this.feed.feed_content_translated_status = "1"; // 翻译完成
                                        FeedDetailsFragment.this.feed.feed_content_translated_is_show = "1";
                                        // The status row was shown when the request started, so
                                        // only the text block is shown here.
                                        translatedLayout.setVisibility(View.VISIBLE);
                                        translateStatus.setText(activity.getResources().getString(R.string.biao_msg_content_translate_done));
                                        BluedCommonUtils.setRichText(translatedContent, FeedDetailsFragment.this.feed.feed_content_translated,
                                                R.color.common_blue, 1);
                                    } else {
                                        // The comment object itself is updated, so its row shows
                                        // the translation on the next redraw.
                                        comment.comment_content_translated = dstTemp;
                                        comment.comment_content_translated_status = "1"; // 翻译完成
                                        comment.comment_content_translated_is_show = "1";
                                        commenAndLikerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        @Override
                        public boolean onHandleError(int code, String message, String content) {
                            this.failed = true;
                            return super.onHandleError(code, message, content);
                        }

                        @Override
                        protected void onUIFinish() {
                            super.onUIFinish();
                            // On failure, a feed just hides its translation lines. A comment is
                            // marked "-1" and hidden so the menu offers translation again.
                            if (this.failed) {
                                if (feed != null) {
                                    translatedLayout.setVisibility(View.GONE);
                                    translateLine.setVisibility(View.GONE);
                                } else {
                                    // Status "-1" marks the failure so the row hides the
                                    // translation line.
                                    comment.comment_content_translated_status = "-1"; // 翻译失败
                                    comment.comment_content_translated_is_show = "0";
                                    commenAndLikerAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, query, fragmentActive);
        }
    }

    /**
     * "0" or empty means not liked; any other value shows the selected icon and a blue count.
     */
    private void updateZanState() {
        // 设置当前用户赞状态样式
        if ("0".equals(feed.iliked) || TextUtils.isEmpty(feed.iliked)) {
            zanCountText.setTextColor(activity.getResources().getColor(R.color.feed_reply_color));
            zanIcon.setImageResource(R.drawable.icon_feed_zan);
        } else {
            zanCountText.setTextColor(activity.getResources().getColor(R.color.common_blue));
            zanIcon.setImageResource(R.drawable.icon_feed_super_zan_select);
        }
    }

    /**
     * Sets the header time from feed_timestamp, using the same formatter as comment rows.
     */
    private void updateTimestamp() {
        if (!TextUtils.isEmpty(feed.feed_timestamp)) {
            long time = CommonMethod.toTimeMillis(feed.feed_timestamp);
            // A timestamp that converts to a positive time is formatted. Otherwise the raw string
            // is shown as is.
            if (time > 0) {
                timeView.setText(CommonMethod.formatTimestamp(activity, time));
            } else {
                timeView.setText(feed.feed_timestamp);
            }
        } else {
            timeView.setText("");
        }

    }

    /**
     * For example "12" shows 12, while "0", "-3" or a value that does not parse show nothing.
     */
    private void updateCommentCount() {
        int commentCount;
        try {
            // An unparsable count counts as 0, and only positive counts are shown.
            commentCount = Integer.valueOf(feed.feed_comment);
        } catch (Exception e) {
            e.printStackTrace();
            commentCount = 0;
        }
        if (commentCount > 0) {
            commentCountText.setText("" + commentCount);
        } else {
            commentCountText.setText("");
        }
    }

    /**
     * Sets the like count, the liker bar and the "people liked" label from feed_dig.
     */
    private void updateLikeCount() {
        int likeCount;
        try {
            likeCount = Integer.valueOf(feed.feed_dig);
        } catch (Exception e) {
            e.printStackTrace();
            likeCount = 0;
        }
        // A positive count shows the count and the liker avatar bar. Zero or an unparsable value
        // hides both.
        if (likeCount > 0) {
            zanCountText.setText("" + likeCount);
            avatarBarLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            // The label uses the raw feed_dig string, for example "3" followed by the "people
            // liked" text.
            likedCountRight.setText(feed.feed_dig + " " + activity.getString(R.string.feed_people_liked));
        } else {
            zanCountText.setText("");
            avatarBarLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the like icon and counts and sets the like tap handler. The error paths of both
     * like requests call it again to redraw after reverting iliked.
     */
    private void bindOperationViews() {
        // 绑定赞事件
        updateZanState();
        this.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while relationship is empty or blocked.
                if (!TextUtils.isEmpty(feed.relationship)) {
                    if (CommonMethod.isRelationshipBlocked(feed.relationship)) {
                        return;
                    } else {
                        // Entry for the current user, built from the login result, used to add or
                        // remove them in feed.liked.
                        BluedLiked bluedLiked = new BluedLiked();
                        bluedLiked.avatar = UserInfo.getInstance().getLoginResult().getAvatar();
                        bluedLiked.name = UserInfo.getInstance().getLoginResult().getName();
                        bluedLiked.uid = UserInfo.getInstance().getLoginResult().getUid();
                        bluedLiked.vbadge = UserInfo.getInstance().getLoginResult().getVBadge();


                        // "0" means not liked yet, so this branch likes; any other value takes the
                        // unlike branch.
                        if ("0".equals(feed.iliked)) {
                            // 赞的动画
                            int[] locations = new int[2];
                            // The floating like icon is placed at the like icon's screen x, then
                            // hidden again after 500 ms.
                            zanIcon.getLocationOnScreen(locations);
                            // Only the screen x is used; the animation's vertical place comes from
                            // its layout.
                            int x = locations[0];
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) zanAnimation
                                    .getLayoutParams();
                            marginParams.leftMargin = x;
                            zanAnimation.setLayoutParams(marginParams);
                            // feed_zan_up is loaded fresh for each like.
                            Animation fadeUp = AnimationUtils.loadAnimation(activity, R.anim.feed_zan_up);
                            zanAnimation.setVisibility(View.VISIBLE);
                            zanAnimation.startAnimation(fadeUp);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    zanAnimation.setVisibility(View.GONE);
                                }
                            }, 500);

                            // The like is applied locally before the request. The count goes up by
                            // one, the user goes first in the avatar list, and observers are told
                            // at once. The request callbacks restore iliked and rebind if the
                            // server fails.
                            feed.iliked = "1";
                            cancelLikeFeed(feed.feed_id, feed.iliked);
                            // For example "7" becomes "8"; a count that does not parse counts as 0
                            // and becomes "1".
                            feed.feed_dig = (StringDealwith.parseIntOrDefault(feed.feed_dig, 0) + 1) + "";
                            // The user goes first in the avatar bar.
                            feed.liked.add(0, bluedLiked);
                            //通知主页面，列表更新数据
                            FeedDataObserver.getInstance().notifyFeedCountChanged(feed.feed_id, 1);
                        } else {
                            // Unliking also updates locally first. The count is lowered and the
                            // user's entries are removed from liked by uid.
                            feed.iliked = "0";
                            likeFeed(feed.feed_id, feed.iliked);
                            // For example "8" becomes "7"; "0" would become "-1", which
                            // updateLikeCount hides.
                            feed.feed_dig = (StringDealwith.parseIntOrDefault(feed.feed_dig, 0) - 1) + "";
                            // Entries are matched by uid against the current user's.
                            for (int i = 0; i < feed.liked.size(); i++) {
                                if (feed.liked.get(i).uid.equals(bluedLiked.uid)) {
                                    feed.liked.remove(i);
                                }
                            }
                        }

                        // Redraws after the local change: icon state, avatar bar and counts.
                        updateZanState();
                        likerFlowLayout.getAdapter().notifyDataChanged();
                        updateLikeCount();
                    }
                }
            }
        });

        // updateLikeCount does not clear this label for a zero count, so it is cleared here.
        if ("0".equals(feed.feed_dig)) {
            likedCountRight.setText("");
        }

        // "0" clears the comment count; any other string is shown as is, replacing what
        // updateCommentCount wrote.
        if ("0".equals(feed.feed_comment)) {
            commentCountText.setText("");
        } else {
            commentCountText.setText(feed.feed_comment);
        }
    }

    /**
     * Shows one kind of media in the header from the feed's flags and fills the share image tag
     * for photos.
     */
    private void bindMediaContent() {
        // A shared link takes priority over video, and video over photos. Each branch hides the
        // other media layouts.
        if ("1".equals(feed.is_url) && feed.feed_extras != null) { // 分享的第三方链接

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareLinkImage.getLayoutParams();
            // The link thumbnail keeps a 69:32 box inside the screen width minus 24dp. For
            // example, a 1080 px screen where 24dp is 72 px gives (1080 - 72) * 32 / 69 = 467 px.
            int height = (AppInfo.screenWidthForPortrait - DensityUtils.dip2px(activity, 24f)) * 32 / 69;
            params.height = height;
            shareLinkImage.setLayoutParams(params);
            // With a null thumb list, no image is loaded into the link view.
            if (feed.feed_extras.thumb != null) {
                LoadOptions defaultOption = new LoadOptions();
                defaultOption.failImageResId = R.drawable.icon_feed_link_default_img;
                defaultOption.defaultImageResId = R.drawable.icon_feed_link_default_img;
                // An empty thumb list loads "", so the default link image shows.
                String thumbUrl = feed.feed_extras.thumb.size() > 0 ? feed.feed_extras.thumb.get(0) : "";
                shareLinkImage.loadImage(thumbUrl, defaultOption, null);
            }
            // Title and domain come straight from the link extras.
            shareLinkTitle.setText(feed.feed_extras.title);
            shareLinkDomain.setText(feed.feed_extras.domain);
            shareLinkCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the link's url in WebViewShowInfoFragment.
                    WebViewShowInfoFragment.open(activity, feed.feed_extras.url);
                }
            });
            this.photoLayout4.setVisibility(View.GONE);
            this.photoLayout9.setVisibility(View.GONE);
            this.photoLayout1.setVisibility(View.GONE);
            this.videoView.setVisibility(View.GONE);
            this.shareLinkCard.setVisibility(View.VISIBLE);


        } else if (feed.is_videos != null && feed.is_videos.equals("1")) { // 视频
            // A missing or empty size array is replaced with a single "480" entry, so [0] can
            // always be read below.
            if (feed.feed_videos_width == null || feed.feed_videos_height == null) {
                feed.feed_videos_width = new String[1];
                feed.feed_videos_width[0] = "480";
                feed.feed_videos_height = new String[1];
                feed.feed_videos_height[0] = "480";
            }
            if (feed.feed_videos_width.length == 0 || feed.feed_videos_height.length == 0) {
                feed.feed_videos_width = new String[1];
                feed.feed_videos_width[0] = "480";
                feed.feed_videos_height = new String[1];
                feed.feed_videos_height[0] = "480";
            }
            if (feed.feed_videos_width.length == 0 || feed.feed_videos_height.length == 0) {
                feed.feed_videos_width = new String[1];
                feed.feed_videos_width[0] = "480";
                feed.feed_videos_height = new String[1];
                feed.feed_videos_height[0] = "480";
            }
            // parseIntOrDefault gives 480 for text that does not parse.
            int videoWidth = StringDealwith.parseIntOrDefault(feed.feed_videos_width[0], 480);
            int videoHeight = StringDealwith.parseIntOrDefault(feed.feed_videos_height[0], 480);
            // A width or height of "0", or one that does not parse, falls back to 480x480. A zero
            // side would break the ratio reduction and the division below.
            if (videoWidth == 0 || videoHeight == 0) {
                videoWidth = 480;
                videoHeight = 480;
            }

            // 最大公约数，用于化简宽高比
            int maxGy = CommonMethod.gcd(videoWidth, videoHeight);
            // Logs the raw sizes, the parsed sizes and the gcd under the "ddrb" tag.
            Log.v("ddrb", "mData.feed_videos_width[0] = " + feed.feed_videos_width[0]);
            Log.v("ddrb", "mData.feed_videos_height[0] = " + feed.feed_videos_height[0]);
            Log.v("ddrb", "videoWidth = " + videoWidth);
            Log.v("ddrb", "videoHeight = " + videoHeight);
            Log.v("ddrb", "maxGY = " + maxGy);
            // Dividing both sides by their gcd reduces the ratio, for example 1920 and 1080 have
            // gcd 120, giving 16 and 9.
            videoWidth /= maxGy;
            videoHeight /= maxGy;

            this.photoLayout4.setVisibility(View.GONE);
            this.photoLayout9.setVisibility(View.GONE);
            this.photoLayout1.setVisibility(View.GONE);
            this.videoView.setVisibility(View.VISIBLE);

            // Height keeps the reduced aspect ratio. For example, 1920x1080 reduces to 16x9; on a
            // 1080 px screen the height is 9 * 1080 / 16 = 607 px.
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(AppInfo.screenWidthForPortrait, videoHeight * AppInfo.screenWidthForPortrait / videoWidth);
            // Centered horizontally at full portrait width.
            vp.gravity = Gravity.CENTER_HORIZONTAL;
            this.videoView.setLayoutParams(vp);
            // The video list from the feed is handed to the view with false as its second
            // argument.
            this.videoView.setVideoInfo(feed.feed_videos, false);
        } else {
            // The share image is reset before photos are bound. With no photos it stays "".
            shareLayout.setTag("");
            // 照片
            if (feed.feed_pics != null && feed.feed_pics.length > 0) {
                // 1 photo shows the single view, 2 and 4 use the four-cell grid, and any other
                // count uses the nine-cell grid.
                switch (feed.feed_pics.length) {
                    // One photo uses the single view, sized from its width and height.
                    case 1: // 单张照片
                        showSinglePhoto(this.feed);
                        break;
                    case 2: // 两张照片按四宫格显示
                        showFourPhotos(this.feed);
                        break;
                    case 4: // 四张照片
                        showFourPhotos(this.feed);
                        break;
                    default: // 九宫格
                        showNinePhotos(this.feed);
                        break;
                }
                // 没有照片
            } else {
                this.photoLayout4.setVisibility(View.GONE);
                this.photoLayout9.setVisibility(View.GONE);
                this.photoLayout1.setVisibility(View.GONE);
            }
        }
    }

    // 显示九宫格照片
    private void showNinePhotos(BluedIngSelfFeed feedData) {
        // Nine-cell grid: a new adapter is set on each bind and holds the feed passed in.
        this.photoLayout4.setVisibility(View.GONE);
        this.photoLayout9.setVisibility(View.VISIBLE);
        this.photoLayout1.setVisibility(View.GONE);
        FeedDetailsFragment.PhotoAdapter photoAdapter = new FeedDetailsFragment.PhotoAdapter(feedData);
        this.photoGridView.setAdapter(photoAdapter);
    }

    // 显示四张照片
    private void showFourPhotos(BluedIngSelfFeed feedData) {
        // Four-cell grid, used for two and for four photos.
        this.photoLayout4.setVisibility(View.VISIBLE);
        this.photoLayout9.setVisibility(View.GONE);
        this.photoLayout1.setVisibility(View.GONE);
        FeedDetailsFragment.PhotoAdapter photoAdapter = new FeedDetailsFragment.PhotoAdapter(feedData);
        this.photoGridView4.setAdapter(photoAdapter);
    }

    // 显示单张照片
    private void showSinglePhoto(BluedIngSelfFeed feedData) {
        // Missing size entries become 480x480, so index 0 exists for the reads below.
        if ((feedData.feed_pics_width.length == 0) || (feedData.feed_pics_height.length == 0)) {
            feedData.feed_pics_width = new String[1];
            feedData.feed_pics_width[0] = "480";
            feedData.feed_pics_height = new String[1];
            feedData.feed_pics_height[0] = "480";
        }

        // Sizes that do not parse become 0; a zero height selects the square layout below.
        float picWidth = StringDealwith.parseFloatOrDefault(feedData.feed_pics_width[0], 0f);
        float picHeight = StringDealwith.parseFloatOrDefault(feedData.feed_pics_height[0], 0f);
        int layoutHeight;
        // 限制过高的图片，不限制过矮的图片
        if (picHeight == 0f) {
            layoutHeight = AppInfo.screenWidthForPortrait; // 图片无效，使用正方形
        } else if (picWidth / picHeight < imageRatio) {
            // Tall photos are capped: a width-to-height ratio below 0.75 gives height = width /
            // 0.75, for example 1440 px on a 1080 px screen.
            layoutHeight = (int) (AppInfo.screenWidthForPortrait / imageRatio);
        } else {
            // Other photos keep their ratio, for example 1200x800 on a 1080 px screen gives 1080 /
            // 1200 * 800 = 720 px.
            layoutHeight = (int) (AppInfo.screenWidthForPortrait / picWidth * picHeight);
        }
        // The layout spans the full portrait width; the image view sits inside it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppInfo.screenWidthForPortrait, layoutHeight);
        this.photoLayout1.setLayoutParams(params);
        this.photoLayout4.setVisibility(View.GONE);
        this.photoLayout9.setVisibility(View.GONE);
        this.photoLayout1.setVisibility(View.VISIBLE);

        // The sized url is loaded and also stored for sharing.
        String url = ImageUtils.appendScreenSizeSuffix(feedData.feed_pics[0]);
        // The single photo loads through the screen-size url built above.
        this.singleImageView.loadImage(url, this.imageOptions, null);
        // 页面配图传递给分享使用
        this.shareLayout.setTag(url);
    }

    /**
     * Handles the keyboard codes from the base class and from toggleEmojiPanel: -4 emoji panel, -3
     * keyboard shown, -2 keyboard hidden. Other codes are ignored.
     */
    @Override
    public void onKeyboardStateChanged(int code) {
        switch (code) {
            case -4: // 显示表情面板
                // Only the cover is shown here; the panel itself is shown by toggleEmojiPanel's
                // delayed task.
                keyboardView.setVisibility(View.VISIBLE);
                break;
            case -3: // 显示键盘
                // On keyboard show, the emoji panel is closed and the input is focused. Photo wall
                // hosts are told the keyboard is up.
                if (FROM_CODE.USER_PHOTO_WALL.equals(fromSource)) {
                    FeedReplyObserver.getInstance().notifyReplyState(true);
                }
                // The input bar is shown and focused before scrolling, so its position can be
                // measured.
                inputLayoutUp.setVisibility(View.VISIBLE);
                commentInput.requestFocus();
                this.keyboardView.setVisibility(View.VISIBLE);
                // Showing the keyboard closes the emoji panel, so only one of the two is up.
                emojiLayout.setVisibility(View.GONE);

                // 回复时，列表滚动到位置
                if (replyAnchorView != null) {
                    final int[] location = new int[2];
                    if (listView != null) {
                        // The anchor's screen position is read at once, before the layout resizes
                        // for the keyboard.
                        replyAnchorView.getLocationOnScreen(location);
                    }

                    // The anchor's position is read now, and the input bar's position 50 ms later,
                    // after the layout has resized. The list then scrolls by the gap. For example,
                    // anchor top 1200 and height 60 with input top 900 scrolls 360 px, so the
                    // anchor's bottom meets the input bar.
                    AppInfo.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The anchor is checked again because a keyboard hide within the 50 ms
                            // clears it.
                            if (replyAnchorView != null) {
                                int[] location2 = new int[2];
                                inputLayoutUp.getLocationOnScreen(location2);
                                // Scrolls over 1000 ms by the distance from the anchor's bottom to
                                // the input bar's top.
                                listView.smoothScrollBy(location[1] + replyAnchorView.getHeight() - location2[1], 1000);
                            }
                        }
                    }, 50);
                }
                break;
            // On keyboard hide, photo wall hosts are told the keyboard is down.
            case -2: // 隐藏键盘
                if (FROM_CODE.USER_PHOTO_WALL.equals(fromSource)) {
                    FeedReplyObserver.getInstance().notifyReplyState(false);
                }
                // While the emoji panel is open, the input area stays visible even though the
                // keyboard hid.
                if (this.emojiLayout.getVisibility() != View.VISIBLE) {
                    // With the panel closed, the cover goes away along with the keyboard.
                    this.keyboardView.setVisibility(View.GONE);
                } else {
                    this.inputLayoutUp.setVisibility(View.VISIBLE);
                }
                // The anchor is used once. The next keyboard show scrolls only if a reply target
                // is set again.
                replyAnchorView = null;
                break;
            default:
                break;
        }
    }
}
