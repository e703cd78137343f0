/*
 * Turns a list of social feed posts into ListView rows, each showing the author, the text, one
 * kind of media (link card, video or photos), like and comment counts, up to three comments and
 * optional translations. Posts come in through setFeedList, appendFeedList and addFeedToTop, and
 * each is wrapped so its fold state survives view recycling. When fromPage is
 * "NearbyFeedFragment", a null entry at index 3 becomes a horizontally scrolling recommended-user
 * row. Registering with a ListView also subscribes the adapter to the shared FeedDataObserver,
 * whose delete, like and comment events edit the held posts in place and redraw. Taps on comment
 * areas record reply-target fields that the host reads back before calling addReplyComment, and
 * the shared input box opens the @mention picker, whose result returns through handleAtResult.
 */
package com.bramevo.international.ui.feed.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.utils.PermissionHelper;
import com.bramevo.international.R;
import com.bramevo.international.customview.ActionSheet;
import com.bramevo.international.customview.LinkMovementClickMethod;
import com.bramevo.international.customview.PhotoGridView;
import com.bramevo.international.customview.TextViewFixTouchForDynamic;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.fragment.FeedDetailsFragment;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.feed.model.BluedLiked;
import com.bramevo.international.ui.feed.model.FeedComment;
import com.bramevo.international.ui.feed.observer.FeedDataObserver;
import com.bramevo.international.ui.find.fragment.RecommendUsersFragment;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.group.GroupMemberInviteFragment;
import com.bramevo.international.ui.msg.SendPositionActivity;
import com.bramevo.international.ui.msg.ShowPositionActivity;
import com.bramevo.international.ui.msg.controller.tools.MsgCommonUtils;
import com.bramevo.international.ui.msg.model.MsgContentTranslatedEntity;
import com.bramevo.international.ui.photo.BasePhotoFragment;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.RecommendUserBuriedPointTool;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.user.fragment.RecommendedUserListFragment;
import com.bramevo.international.ui.user.fragment.ReportFragment;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.ui.video.view.SuperVideoView;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.AdjustUtils;
import com.bramevo.international.utils.BiaoCommonUtils;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ShareTool;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.bramevo.international.view.tip.CommonShowBottomWindow;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses can override the two empty hooks onFirstLoadStep and onSecondLoadStep, which
 * appendFeedList calls as its page counter passes set values. Every other public entry point edits
 * feedList and ends with notifyDataSetChanged, so the ListView redraws from the updated posts.
 */
public class HotFeedListAdapter extends BaseAdapter implements FeedDataObserver.IFeedDataObserver {

    /**
     * This is the narrowest width-to-height ratio a single photo is drawn at. layoutSinglePhoto
     * caps the height at screenWidth / 0.75, so on a 1080 px screen a tall single photo never gets
     * more than 1440 px of height.
     */
    private final float minAspectRatio = 0.75f;
    private Activity activity;
    private BaseFragment fragment;
    private IRequestHost requestHost;
    private LayoutInflater inflater;
    /**
     * Rows in display order. On the nearby page one entry at index 3 may be null; it marks the
     * recommend row. That is why every loop over this list checks for null before reading .feed,
     * and why the insert and delete paths remove the null and put it back around their edits.
     */
    private List<BluedIngSelfFeedWrapper> feedList = new ArrayList<BluedIngSelfFeedWrapper>();
    /**
     * Holds the ids of posts added by setFeedList and appendFeedList, so appendFeedList can drop a
     * post that an overlapping page delivers again. setFeedList clears it along with the list.
     * addFeedToTop checks the list directly instead of this set.
     */
    private HashSet<String> feedIds = new HashSet<String>();
    /**
     * Shared image settings for grid cells, the single photo, the photo viewer and the share
     * bitmap: cached in memory, no fade-in, the default picture while loading and on failure, and
     * a requested size of half the screen width on both sides.
     */
    private LoadOptions imageOptions;
    private HashMap<String, String> atUserMap = new HashMap<String, String>();
    /**
     * One comment box shared by every row. Row taps only change its hint and the reply-target
     * fields below, and init attaches the mention watcher to it, so it must be non-null when the
     * adapter is built.
     */
    private EditText inputEditText;
    private Dialog loadingDialog;
    private SlideResultListener slideResultListener;
    /**
     * Computed once in init from isVideoMode: 1 for video mode, 0 otherwise. It is forwarded
     * unchanged to BasePhotoFragment.show and FeedDetailsFragment.start.
     */
    private int mediaMode;
    private String fromPage;
    /**
     * Set by setFeedList and whenever a recommend row is first inflated. The next recommend bind
     * clears it, scrolls the carousel back to the start and refreshes its data. A reload therefore
     * refreshes the recommendations once, not every time the row scrolls back into view.
     */
    private boolean recommendNeedScroll = true;
    private boolean isVideoMode = false;
    /**
     * Reply target, written by the comment button and by taps on a comment row. replyFeedId and
     * replyFeed name the post, replyCommentId holds the comment being answered or "" for a
     * top-level comment, and replyAnchorView is the view that was tapped. addReplyComment reads
     * replyFeed, so one of those taps must come first.
     */
    private String replyFeedId;
    private BluedIngSelfFeedWrapper replyFeed;
    private String replyCommentId;
    public View replyAnchorView;

    /**
     * Page counter for appendFeedList. It starts at 1 for the page that setFeedList loads, and
     * each append raises it before comparing. The second page (counter 2) therefore matches
     * secondLoadStep and the third (counter 3) matches firstLoadStep; later pages match neither.
     */
    private int pageIndex = 1;
    private boolean pendingFlag = false;
    private int firstLoadStep = 3;
    private int secondLoadStep = 2;

    /**
     * Stores the host objects and then runs init. init needs activity for the inflater, the
     * loading dialog and resources, and inputEditText for the mention watcher, which is why the
     * fields are assigned first.
     */
    public HotFeedListAdapter(Activity activity, BaseFragment fragment, IRequestHost requestHost, ListView listView,
                              String fromPage, EditText inputEditText) {
        this.requestHost = requestHost;
        this.activity = activity;
        this.fragment = fragment;
        this.fromPage = fromPage;
        this.inputEditText = inputEditText;
        init();
    }

    /**
     * Ties the global feed-event subscription to the list's own observer registration. The adapter
     * starts receiving delete, like and comment events once a ListView registers with it, and
     * unregisterDataSetObserver removes the subscription again.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        FeedDataObserver.getInstance().addObserver(this);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        FeedDataObserver.getInstance().removeObserver(this);
    }

    /**
     * 监听删除事件的通知
     *
     * @param feedId
     */
    @Override
    public void onFeedDeleted(String feedId) {
        // On the nearby page the null recommend entry sits at index 3. It is taken out first so
        // that removing the post cannot shift a real post into the recommend slot, and it goes
        // back at index 3 if at least three posts remain. Example: posts A,B,C,null,D,E with D
        // deleted become A,B,C,D,E, then A,B,C,E, then A,B,C,null,E.
        final int recommendKey = 3;
        boolean placeholderRemoved = false;
        if ("NearbyFeedFragment".equals(fromPage) && feedList.size() >= recommendKey + 1) {
            feedList.remove(recommendKey);
            placeholderRemoved = true;
        }

        // Stops at the first post with the given id. Null rows are skipped, so the placeholder is
        // never compared. The final notifyDataSetChanged also covers the case where nothing
        // matched and only the placeholder was moved.
        for (int i = 0; i < feedList.size(); i++) {
            if (feedList.get(i) != null && feedList.get(i).feed.feed_id.equals(feedId)) {
                feedList.remove(i);
                notifyDataSetChanged();
                Log.v("ddrb", "delFeedData success");
                break;
            }
        }
        if (placeholderRemoved && feedList.size() >= recommendKey) {
            feedList.add(recommendKey, null);
        }
        notifyDataSetChanged();
    }

    /**
     * 监听别处删除评论事件的通知
     *
     * @param feedId
     * @param commentId
     */
    @Override
    public void onFeedUpdated(String feedId, String commentId) {
        // Finds the post and lowers its comment count by one, never below zero; a count that
        // parseIntOrDefault cannot read becomes 0. It then removes the first cached comment with
        // the given id. A post with no cached comments still gets its count lowered before the
        // loop ends.
        for (int i = 0; i < feedList.size(); i++) {
            if (feedList.get(i) == null) {
                continue;
            }
            BluedIngSelfFeed feed = feedList.get(i).feed;

            if (feed.feed_id.equals(feedId)) {
                int count = StringDealwith.parseIntOrDefault(feed.feed_comment, 0);
                if (count > 0) {
                    count--;
                }
                feed.feed_comment = String.valueOf(count);
                if (feed.comments == null) {
                    break;
                }
                for (int j = 0; j < feed.comments.size(); j++) {
                    if (commentId.equals(feed.comments.get(j).comment_id)) {
                        feed.comments.remove(j);
                        break;
                    }
                }
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 监听别处iLike事件的通知
     *
     * @param feedId
     * @param iliked
     */
    @Override
    public void onFeedCountChanged(String feedId, int iliked) {
        // An iliked of 0 means the current user unliked: the count drops by one and the user's
        // entries are taken out of feed.liked. Any other value counts as a like: the count rises
        // by one and the user is put first in feed.liked. feed.iliked is then set to the same
        // string, so the icon follows on the redraw. bindFooterActions calls this method directly
        // after a tap, so a local tap and a global event share one path.
        String stringILiked = iliked + "";
        for (int i = 0; i < feedList.size(); i++) {
            if (feedList.get(i) != null) {
                BluedIngSelfFeed feed = feedList.get(i).feed;
                if (feed.feed_id.equals(feedId)) {
                    int count = Integer.valueOf(feed.feed_dig);
                    if ("0".equals(stringILiked)) {
                        count--;
                        feed.feed_dig = String.valueOf(count);
                        for (int j = 0; j < feed.liked.size(); j++) {
                            if (UserInfo.getInstance().getLoginResult().getUid().equals(feed.liked.get(j).uid)) {
                                feed.liked.remove(j);
                            }
                        }
                    } else {
                        count++;
                        feed.feed_dig = String.valueOf(count);
                        BluedLiked user = new BluedLiked();
                        user.avatar = UserInfo.getInstance().getLoginResult().getAvatar();
                        user.name = UserInfo.getInstance().getLoginResult().getName();
                        user.uid = UserInfo.getInstance().getLoginResult().getUid();
                        feed.liked.add(0, user);
                    }
                    feed.iliked = stringILiked;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 监听别处添加评论事件的通知
     */
    @Override
    public void onCommentAdded(FeedComment comment) {
        // Bumps the count and puts the new comment first, which is the order the first three
        // comment rows display. A null feed.comments is replaced with a new list first.
        String feedId = comment.feed_id;
        for (int i = 0; i < feedList.size(); i++) {
            if (feedList.get(i) != null) {
                BluedIngSelfFeed feed = feedList.get(i).feed;
                if (feed.feed_id.equals(feedId)) {
                    int count = StringDealwith.parseIntOrDefault(feed.feed_comment, 0);
                    feed.feed_comment = String.valueOf((count + 1));
                    if (feed.comments == null) {
                        feed.comments = new ArrayList<FeedComment>();
                    }
                    feed.comments.add(0, comment);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setSlideResultListener(SlideResultListener listener) {
        this.slideResultListener = listener;
    }

    /**
     * Runs once from the constructor. It builds the inflater and the loading dialog from activity,
     * sets up the shared image options and mediaMode, and attaches the mention watcher.
     */
    private void init() {
        inflater = LayoutInflater.from(activity);
        loadingDialog = CommonMethod.getLoadingDialog(activity);

        imageOptions = new LoadOptions();
        imageOptions.cacheInMemory = true;
        imageOptions.fadeIn = false;
        imageOptions.failImageResId = R.drawable.defaultpicture;
        imageOptions.defaultImageResId = R.drawable.defaultpicture;
        // Both sides are half the screen width, using a bit shift for integer halving. On a 1080
        // px screen that is 540 x 540.
        imageOptions.setSize(AppInfo.screenWidth >> 1, AppInfo.screenWidth >> 1);

        if (isVideoMode) {
            mediaMode = 1;
        } else {
            mediaMode = 0;
        }

        // The watcher checks the whole text after every edit, so typing a mention marker at the
        // end opens the friend picker. The picked names come back later through handleAtResult.
        inputEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (MsgCommonUtils.endsWithMention(s.toString())) {
                    openAtFriendsInvite();
                }
            }
        });
    }

    /**
     * 打开在线好友页面
     */
    private void openAtFriendsInvite() {
        // The bundle marks this as the feed mention flow, and 1 is the request code the picker's
        // result comes back under.
        Bundle bundle = new Bundle();
        bundle.putString("group_invite_from", "group_invite_from_feed_at");
        GroupMemberInviteFragment.showForResult(fragment, bundle,1);
    }

    /**
     * 处理@好友后的结果
     *
     * @param data
     */
    @SuppressWarnings("unchecked")
    public void handleAtResult(Intent data) {
        // The names and ids are paired by index, so both extras must be present, non-empty and the
        // same length. Otherwise the method returns without touching the input box.
        ArrayList<String> idList = data.getStringArrayListExtra("at_ids");
        ArrayList<String> namesList = data.getStringArrayListExtra("at_names");
        if (idList == null ||
                namesList == null || idList.size() <= 0
                || idList.size() != namesList.size()) {
            return;
        }

        for (int i = 0; i < idList.size(); i++) {
            LogUtils.logDefault("动态@人==" + "i:" + i + "==" + "name:"
                    + namesList.get(i) + "，" + "id:" + idList.get(i));
            atUserMap.put(namesList.get(i), idList.get(i));
        }
        // Rebuilds the text from what is already typed plus the picked names. The first name is
        // added bare, relying on the mention marker already at the end of the text; each later
        // name gets its own '@'. Every name is followed by a space. Example: "hi @" with names A
        // and B gives "hi @A @B ".
        StringBuilder sb = new StringBuilder();
        sb.append(inputEditText.getText().toString());
        for (int i = 0; i < namesList.size(); i++) {
            if (i == 0) {
                sb.append(namesList.get(i) + " ");
            } else {
                sb.append("@" + namesList.get(i) + " ");
            }
        }
        // Re-applies the mention spans over the whole rebuilt text for every name known in
        // atUserMap, passing 15 and the common blue colour. The cursor is then moved to the end so
        // typing continues after the last mention.
        MsgCommonUtils.applyMentionSpans(activity, inputEditText, 15, ContextCompat.getColor(activity,R.color.common_blue), sb.toString(),atUserMap);
        inputEditText.setSelection(inputEditText.length());
    }

    /**
     * The number of comment rows a post can show. When the post's total comment count is above
     * this, getFeedItemView shows the 'more' link, which opens the details screen.
     */
    private final int visibleCommentLimit = 3;

    public HashMap<String, String> getAtUserMap() {
        return atUserMap;
    }

    /**
     * Sets the relationship on every post by that author, not only the tapped one, so all of that
     * author's rows switch follow state together on the next redraw. followUser calls it with the
     * relationship the server returns.
     */
    public synchronized void updateRelationship(String feedUID, String relationship) {
        for (int i = 0; i < feedList.size(); i++) {
            if (feedList.get(i) != null) {
                BluedIngSelfFeed feed = feedList.get(i).feed;
                if (feed.feed_uid.equals(feedUID)) {
                    feed.relationship = relationship;
                }
            }
        }
    }

    /**
     * Replaces all rows, clears the duplicate filter and marks the recommend row for a refresh.
     * Each incoming post's distance is rewritten in place through formatDistance, so the caller's
     * objects change too. On the nearby page a null entry goes at index 3 once there are at least
     * three posts; with exactly three posts it becomes the last row.
     */
    public void setFeedList(List<BluedIngSelfFeed> feedList) {
        recommendNeedScroll = true;
        this.feedList.clear();
        this.feedIds.clear();
        if (feedList != null && feedList.size() > 0) {
            for (int i = 0; i < feedList.size(); i++) {
                BluedIngSelfFeed feed = feedList.get(i);
                feed.distance = CommonMethod.formatDistance(feed.distance, BlueAppLocal.getDefault(), false);
                this.feedList.add(new BluedIngSelfFeedWrapper(feed));
                this.feedIds.add(feed.feed_id);
            }
        }
        if ("NearbyFeedFragment".equals(fromPage) && this.feedList.size() >= 3) {
            this.feedList.add(3, null);
        }
        notifyDataSetChanged();
    }

    /**
     * Two view types make the ListView recycle feed rows and the recommend row separately. getView
     * relies on this when it casts a recycled view's tag to the matching holder class.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // 附近页第4个位置显示推荐用户
    @Override
    public int getItemViewType(int position) {
        // The type depends on position alone: index 3 on the nearby page is the recommend row.
        // This matches the null entry that setFeedList, addFeedToTop, onFeedDeleted and deleteFeed
        // keep at that index.
        return (position == 3 && "NearbyFeedFragment".equals(fromPage)) ? 1 : 0;
    }

    /**
     * The counter moves before the data is checked, so an empty page still counts toward the load
     * steps. Page 2 calls onSecondLoadStep only on the nearby, hot and attention pages; page 3
     * calls onFirstLoadStep on any page. Both hooks run before the new posts are added.
     */
    public void appendFeedList(List<BluedIngSelfFeed> feedList) {
        pageIndex++;
        if (pageIndex == firstLoadStep) {
            // 加载第firstLoadStep页
            onFirstLoadStep();
        } else if (pageIndex == secondLoadStep) {
            // 加载第secondLoadStep页
            if( "NearbyFeedFragment".equals(fromPage)
                    || "HotFeedFragment".equals(fromPage)
                    || "AttentionFeedFragment".equals(fromPage)){
                onSecondLoadStep();
            }
        }
        if (feedList != null && feedList.size() > 0) {
            for (int i = 0; i < feedList.size(); i++) {
                BluedIngSelfFeed feed = feedList.get(i);
                feed.distance = CommonMethod.formatDistance(feed.distance, BlueAppLocal.getDefault(), false);
                // A post whose id arrived before is logged and skipped, so overlapping pages do
                // not create duplicate rows. New posts go at the end and no placeholder is added
                // here: the recommend row exists only if the first page from setFeedList had at
                // least three posts.
                if (!feedIds.contains(feed.feed_id)) {
                    this.feedList.add(new BluedIngSelfFeedWrapper(feed));
                    this.feedIds.add(feed.feed_id);
                } else {
                    Log.v("ddrb", "data = " + feed.user_name + "--" + feed.feed_content);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Empty hook for subclasses. appendFeedList calls it when the third page arrives, before that
     * page's posts are added.
     */
    public void onFirstLoadStep() {
        // 重写方法
    }

    /**
     * Empty hook for subclasses. appendFeedList calls it when the second page arrives on the
     * nearby, hot or attention page, before that page's posts are added.
     */
    public void onSecondLoadStep() {
        // 重写方法
    }

    /**
     * Does nothing if the post is already listed. On the nearby page the placeholder is removed,
     * the post goes in at index 0, and the placeholder goes back at index 3, so the post that was
     * third moves below the recommend row. Example: A,B,C,null,D plus N gives N,A,B,null,C,D.
     */
    public void addFeedToTop(BluedIngSelfFeed feed) {
        final int recommendKey = 3;
        for (int i = 0; i < feedList.size(); i++) {
            if (feedList.get(i) != null && feedList.get(i).feed.feed_id.equals(feed.feed_id)) {
                return;
            }
        }
        if ("NearbyFeedFragment".equals(fromPage) && feedList.size() >= recommendKey + 1) {
            feedList.remove(recommendKey);
        }

        feed.distance = CommonMethod.formatDistance(feed.distance, BlueAppLocal.getDefault(), false);
        this.feedList.add(0, new BluedIngSelfFeedWrapper(feed));
        if ("NearbyFeedFragment".equals(fromPage) && this.feedList.size() >= recommendKey) {
            this.feedList.add(recommendKey, null);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count includes the null recommend entry, so the ListView asks for that row and
        // getView sends it to the recommend layout.
        return feedList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Sends each position to the builder for its view type. Each builder inflates its own
        // layout when view is null, and otherwise reuses the holder stored in the recycled view's
        // tag.
        switch (getItemViewType(position)) {
            case 0:
                view = getFeedItemView(position, view);
                break;
            case 1:
                view = getRecommendItemView(view);
                break;
        }
        return view;
    }

    private View getFeedItemView(final int position, View view) {
        // Never null here. The only null row sits at index 3 on the nearby page, and
        // getItemViewType routes that position to the recommend row.
        final BluedIngSelfFeedWrapper wrapper = feedList.get(position);
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_feed_list_item, null);
            holder = new ViewHolder();

            holder.headerView = (RoundedImageView) view.findViewById(R.id.header_view);
            holder.nameView = (TextView) view.findViewById(R.id.name_view);
            holder.locationView = (TextView) view.findViewById(R.id.tv_location);
            holder.timeView = (TextView) view.findViewById(R.id.time_view);
            holder.distanceView = (TextView) view.findViewById(R.id.distance_view);
            holder.contentView = (TextViewFixTouchForDynamic) view.findViewById(R.id.content_view);

            // 动态内容翻译
            holder.contentTranslateLine = (LinearLayout) view.findViewById(R.id.ll_content_translate_line);
            holder.contentTranslateStatus = (TextView) view.findViewById(R.id.tv_content_translate_status);
            holder.contentTranslatedLayout = (LinearLayout) view.findViewById(R.id.ll_content_translated);
            holder.contentTranslatedView = (TextViewFixTouchForDynamic) view.findViewById(R.id.tv_content_translated);
            // 动态内容翻译 END

            holder.commentNumView = (TextView) view.findViewById(R.id.comment_num_view);
            holder.commentNumIcon = (ImageView) view.findViewById(R.id.comment_num_icon);
            holder.zanAnimationView = (ImageView) view.findViewById(R.id.iv_zan_animation);
            holder.zanNumView = (TextView) view.findViewById(R.id.zan_num_text);
            holder.followView = (TextView) view.findViewById(R.id.tv_follow);
            holder.detailsDivider = (ImageView) view.findViewById(R.id.iv_details_dividline);
            holder.reportView = (ImageView) view.findViewById(R.id.report_view);
            holder.replyLayout = (LinearLayout) view.findViewById(R.id.reply_view);
            holder.zanLayout = (LinearLayout) view.findViewById(R.id.zan_view);
            holder.replyViewOne = (TextView) view.findViewById(R.id.reply_view_one);

            // 评论内容翻译
            holder.commentOneTranslateLine = (LinearLayout) view.findViewById(R.id.ll_comment_content_one_translate_line);
            holder.commentOneTranslateStatus = (TextView) view.findViewById(R.id.tv_comment_content_one_translate_status);
            holder.commentOneTranslatedLayout = (LinearLayout) view.findViewById(R.id.ll_comment_content_one_translated);
            holder.commentOneTranslatedView = (TextView) view.findViewById(R.id.tv_comment_content_one_translated);

            holder.replyViewTwo = (TextView) view.findViewById(R.id.reply_view_two);
            holder.commentTwoTranslateLine = (LinearLayout) view.findViewById(R.id.ll_comment_content_two_translate_line);
            holder.commentTwoTranslateStatus = (TextView) view.findViewById(R.id.tv_comment_content_two_translate_status);
            holder.commentTwoTranslatedLayout = (LinearLayout) view.findViewById(R.id.ll_comment_content_two_translated);
            holder.commentTwoTranslatedView = (TextView) view.findViewById(R.id.tv_comment_content_two_translated);

            holder.replyViewThree = (TextView) view.findViewById(R.id.reply_view_three);
            holder.commentThreeTranslateLine = (LinearLayout) view.findViewById(R.id.ll_comment_content_three_translate_line);
            holder.commentThreeTranslateStatus = (TextView) view.findViewById(R.id.tv_comment_content_three_translate_status);
            holder.commentThreeTranslatedLayout = (LinearLayout) view.findViewById(R.id.ll_comment_content_three_translated);
            holder.commentThreeTranslatedView = (TextView) view.findViewById(R.id.tv_comment_content_three_translated);
            holder.replyViewMore = (TextView) view.findViewById(R.id.reply_view_more);
            holder.convertView = (LinearLayout) view.findViewById(R.id.convert_view);

            holder.photoGridView = (PhotoGridView) view.findViewById(R.id.photo_gridview);
            holder.photoGridViewFour = (PhotoGridView) view.findViewById(R.id.photo_gridview4);
            holder.photoSingleView = (AutoAttachRecyclingImageView) view.findViewById(R.id.photo_singleview);

            holder.photoLayoutOne = (LinearLayout) view.findViewById(R.id.photo_layout_1);
            holder.photoLayoutFour = (LinearLayout) view.findViewById(R.id.photo_layout_4);
            holder.photoLayoutNine = (LinearLayout) view.findViewById(R.id.photo_layout_9);
            holder.commentsLayout = (LinearLayout) view.findViewById(R.id.ll_details_comments);
            holder.shareLayout = (LinearLayout) view.findViewById(R.id.ll_details_share);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            holder.moreTextView = (TextView) view.findViewById(R.id.more_text);
            holder.verifyImage = (ImageView) view.findViewById(R.id.img_verify);
            holder.videoView = (SuperVideoView) view.findViewById(R.id.video_view);

            holder.shareLinkLayout = (FrameLayout) view.findViewById(R.id.cv_share_link);
            holder.shareLinkImage = (AutoAttachRecyclingImageView) view.findViewById(R.id.iv_share_link_img);
            holder.shareLinkDescription = (TextView) view.findViewById(R.id.tv_share_link_description);
            holder.shareLinkDomain = (TextView) view.findViewById(R.id.tv_share_link_domain);

            // The holder is stored as the view's tag, so a recycled view skips the findViewById
            // lookups. Every part of it is rebound below, because the recycled view still shows
            // the previous post.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // When the post being bound is a video, the recycled row's player is reset before the
            // new video info is set on it.
            if (!TextUtils.isEmpty(wrapper.feed.is_videos) && wrapper.feed.is_videos.equals("1")) {
                holder.videoView.reset();
            }
        }

        // Clears the share image URL for this bind. layoutSinglePhoto, or the first grid cell in
        // PhotoAdapter, sets it again, so link, video and text-only posts share with an empty
        // image URL.
        holder.shareLayout.setTag("");

        final int verifyCommmon = 3;
        CommonMethod.setVerifyIcon(holder.verifyImage, wrapper.feed.vbadge, wrapper.feed.live,verifyCommmon);

        // The media block is chosen in priority order: a link card when is_url is "1" and extras
        // exist, then a video when is_videos is "1", then photos. Each branch hides the other
        // blocks, which recycling needs.
        if("1".equals(wrapper.feed.is_url) && wrapper.feed.feed_extras!=null){
            // 设置图片、显示链接
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.shareLinkImage.getLayoutParams();
            // Keeps the link image at a 69:32 width-to-height shape across the screen width minus
            // 24 dp. Example: a 1080 px screen where 24 dp is 72 px gives 1008 * 32 / 69 = 467 px
            // of height.
            layoutParams.height = (AppInfo.screenWidth - DensityUtils.dip2px(activity, 24.0F)) * 32 / 69;
            holder.shareLinkImage.setLayoutParams(layoutParams);

            // When a thumb list exists, its first entry is loaded; an empty list passes an empty
            // URL. The link image uses its own default picture, separate from imageOptions.
            if(wrapper.feed.feed_extras.thumb != null){
                LoadOptions loadOptions = new LoadOptions();
                loadOptions.failImageResId = R.drawable.icon_feed_link_default_img;
                loadOptions.defaultImageResId = R.drawable.icon_feed_link_default_img;
                holder.shareLinkImage.loadImage(wrapper.feed.feed_extras.thumb.size()>0?wrapper.feed.feed_extras.thumb.get(0):"", loadOptions, null);
            }

            holder.shareLinkDescription.setText(wrapper.feed.feed_extras.title);
            holder.shareLinkDomain.setText(wrapper.feed.feed_extras.domain);
            holder.shareLinkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuriedPointTool.getInstance().sendBuriedPoint("linkcard_outcome", "timeline>card[link]>click");
                    WebViewShowInfoFragment.open(activity,wrapper.feed.feed_extras.url);
                }
            });

            holder.photoLayoutFour.setVisibility(View.GONE);
            holder.photoLayoutNine.setVisibility(View.GONE);
            holder.photoLayoutOne.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);
            holder.shareLinkLayout.setVisibility(View.VISIBLE);
        } else if ("1".equals(wrapper.feed.is_videos)) {
            {
                // Missing size arrays are replaced on the post itself with 480 x 480. Sizes that
                // parseIntOrDefault cannot read, or that are zero, also fall back to 480 x 480.
                // This keeps zero out of the gcd and out of the division that follows.
                if (wrapper.feed.feed_videos_width.length == 0
                        || wrapper.feed.feed_videos_height.length == 0) {
                    wrapper.feed.feed_videos_width = new String[]{"480"};
                    wrapper.feed.feed_videos_height = new String[]{"480"};
                }
                int iwidth = StringDealwith.parseIntOrDefault(wrapper.feed.feed_videos_width[0], 480);
                int iheight = StringDealwith.parseIntOrDefault(wrapper.feed.feed_videos_height[0], 480);
                if (iwidth == 0 || iheight == 0) {
                    iwidth = 480;
                    iheight = 480;
                }
                int maxGY = CommonMethod.gcd(iwidth, iheight);
                Log.v("ddrb","mData.feed_videos_width[0] = "+wrapper.feed.feed_videos_width[0]);
                Log.v("ddrb","mData.feed_videos_height[0] = "+wrapper.feed.feed_videos_height[0]);
                Log.v("ddrb", "videoWidth = " + iwidth);
                Log.v("ddrb", "videoHeight = " + iheight);
                Log.v("ddrb", "maxGY = " + maxGY);
                // Reduces width and height to their smallest ratio before computing the height.
                // Multiplying before dividing keeps integer division from truncating to 0 for a
                // video wider than the screen. Example: 1920x1080 has gcd 120, giving 16:9, and a
                // 1080 screen gets 1080 * 9 / 16 = 607.
                iwidth = iwidth / maxGY;
                iheight = iheight / maxGY;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        AppInfo.screenWidth, AppInfo.screenWidth * iheight / iwidth);
                holder.videoView.setLayoutParams(lp);

                holder.photoLayoutFour.setVisibility(View.GONE);
                holder.photoLayoutNine.setVisibility(View.GONE);
                holder.photoLayoutOne.setVisibility(View.GONE);
                holder.shareLinkLayout.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.VISIBLE);
                holder.videoView.setVideoInfo(wrapper.feed.feed_videos, false);
                Log.v("ddrb", "loadVideo = " + wrapper.feed.feed_videos.toString());
            }
        } else {
            // Photo posts first show all three photo layouts, then the picture count decides: no
            // pictures hides all three, one uses layoutSinglePhoto, two or four use
            // layoutFourPhotos, and any other count uses layoutNinePhotos.
            holder.photoLayoutFour.setVisibility(View.VISIBLE);
            holder.photoLayoutNine.setVisibility(View.VISIBLE);
            holder.photoLayoutOne.setVisibility(View.VISIBLE);
            holder.shareLinkLayout.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);
            if (wrapper.feed.feed_pics == null || wrapper.feed.feed_pics.length <= 0) {
                holder.photoLayoutFour.setVisibility(View.GONE);
                holder.photoLayoutNine.setVisibility(View.GONE);
                holder.photoLayoutOne.setVisibility(View.GONE);
            } else if (wrapper.feed.feed_pics.length == 1) {
                layoutSinglePhoto(holder, wrapper.feed);
            } else if (wrapper.feed.feed_pics.length == 2) {
                layoutFourPhotos(holder, wrapper.feed);
            } else if (wrapper.feed.feed_pics.length == 4) {
                layoutFourPhotos(holder, wrapper.feed);
            } else {
                layoutNinePhotos(holder, wrapper.feed);
            }
        }

        // The avatar gets its own round placeholder instead of imageOptions. The options are
        // rebuilt on every bind, with the same half-screen size.
        LoadOptions options = new LoadOptions();
        options.failImageResId = R.drawable.user_bg_round;
        options.defaultImageResId = R.drawable.user_bg_round;
        options.setSize(AppInfo.screenWidth >> 1, AppInfo.screenWidth >> 1);
        holder.headerView.loadImage(ImageUtils.appendSizeSuffix(0,wrapper.feed.user_avatar), options, null);
        // A note set on the author replaces their user name in this row. Otherwise the plain user
        // name is shown.
        if (!TextUtils.isEmpty(wrapper.feed.note)){
            holder.nameView.setText(wrapper.feed.note);
        }else {
            holder.nameView.setText(wrapper.feed.user_name);
        }

        // The location shows only when there is text and neither coordinate is the string "0". A
        // tap first asks for location permission and opens the map screen only if it is granted; a
        // denial does nothing.
        if (!TextUtils.isEmpty(wrapper.feed.location)
                && !"0".equals(wrapper.feed.location_lat)
                && !"0".equals(wrapper.feed.location_lot)) {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(wrapper.feed.location + " ");
            holder.locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionHelper.checkLocationPermission(activity, new PermissionHelper.PermissionCallbacks() {
                        @Override
                        public void onPermissionsGranted(int requestCode, List<String> perms) {
                            Intent intent = new Intent(activity, ShowPositionActivity.class);
                            intent.putExtra(SendPositionActivity.EXTRA_LONGITUDE, wrapper.feed.location_lot);
                            intent.putExtra(SendPositionActivity.EXTRA_LATITUDE, wrapper.feed.location_lat);
                            intent.putExtra(SendPositionActivity.EXTRA_ADDRESS, wrapper.feed.location);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onPermissionsDenied(int requestCode, List<String> perms) {

                        }
                    });
                }
            });

        } else {
            holder.locationView.setVisibility(View.GONE);
        }

        // Empty timestamps and distances clear the label explicitly, so a recycled row does not
        // keep the previous post's text.
        if (!TextUtils.isEmpty(wrapper.feed.feed_timestamp)) {
            holder.timeView.setText(CommonMethod.formatTimestamp(activity, CommonMethod.toTimeMillis(wrapper.feed.feed_timestamp)));
        } else {
            holder.timeView.setText("");
        }

        if (!TextUtils.isEmpty(wrapper.feed.distance)) {
            holder.distanceView.setText(wrapper.feed.distance);
        } else {
            holder.distanceView.setText("");
        }

        // Text folding: an expanded wrapper always shows every line. Otherwise text measured at
        // more than three lines is cut to three with an ellipsis and the 'more' link is shown. The
        // flag lives on the wrapper, not the view, so it follows the post through recycling and is
        // lost only when setFeedList builds new wrappers.
        if (!TextUtils.isEmpty(wrapper.feed.feed_content)) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            BluedCommonUtils.setRichText(holder.contentView, wrapper.feed.feed_content, R.color.common_blue, 1);
            if (wrapper.expanded) {
                holder.contentView.setMaxLines(Integer.MAX_VALUE);
                holder.contentView.setEllipsize(null);
                holder.moreTextView.setVisibility(View.GONE);
            } else if (countTextLines(holder.contentView, wrapper.feed.feed_content) <= 3) {
                holder.contentView.setMaxLines(Integer.MAX_VALUE);
                holder.contentView.setEllipsize(null);
                holder.moreTextView.setVisibility(View.GONE);
            } else {
                holder.contentView.setMaxLines(3);
                holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                holder.moreTextView.setVisibility(View.VISIBLE);
            }
            // Expanding only goes one way: this adapter never sets expanded back to false. The
            // redraw then takes the first branch above.
            holder.moreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrapper.expanded = true;
                    notifyDataSetChanged();
                }
            });
            // A span tap is acted on here only while the text is folded and measures more than
            // three lines, and only when the span covers the end offset of line index 2, the last
            // visible line, where the ellipsis cuts in. Then the span fires and the post expands.
            holder.contentView.setOnClickableSapnTouchedListener(new TextViewFixTouchForDynamic.OnClickableSapnTouchedListener() {
                @Override
                public void onSpanTouched(TextView textView, ClickableSpan span, int start, int end) {
                    if (!wrapper.expanded) {
                        CharSequence text = holder.contentView.getText();
                        if (countTextLines(holder.contentView, text) > 3) {
                            int position = getLineEnd2(holder.contentView, 2);
                            if (position >= start && position <= end) {
                                span.onClick(textView);
                                wrapper.expanded = true;
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            // Resets the scroll offset, because a movement method can leave a recycled TextView
            // scrolled from the previous post.
            holder.contentView.setMovementMethod(LinkMovementClickMethod.getInstance());
            holder.contentView.scrollTo(0, 0);

            // 长按复制、翻译、删除等功能
            holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showMoreMenu(wrapper, false, null);
                    return true;
                }
            });
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.contentView.setText("");
        }

        // 动态内容翻译
        // 动态翻译内容长按复制、举报
        holder.contentTranslatedLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showMoreMenu(wrapper, true, null);
                return true;
            }
        });
        // Passing the wrapper with a null comment tells updateTranslationVisibility to read the
        // post's three translation fields instead of a comment's.
        updateTranslationVisibility(wrapper, null, holder.contentTranslateLine,
                holder.contentTranslatedView, holder.contentTranslatedLayout,
                holder.contentTranslateStatus);
        // 动态内容翻译 END

        int comment = 0;
        if (!TextUtils.isEmpty(wrapper.feed.feed_comment)) {
            // An empty count stays 0; a non-empty one goes through Integer.valueOf. Zero shows an
            // empty label, and bindFooterActions sets the same label again from the same field.
            comment = Integer.valueOf(wrapper.feed.feed_comment);
        }

        if (comment == 0) {
            holder.commentNumView.setText("");
        } else {
            holder.commentNumView.setText(wrapper.feed.feed_comment);
        }

        // The comment section appears only when at least one comment is cached. The 'more' link
        // depends on the total count, not the cached list: five comments with three cached show
        // three rows plus 'more'.
        if (wrapper.feed.comments != null && wrapper.feed.comments.size() > 0) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            if (comment > visibleCommentLimit) {
                holder.replyViewMore.setVisibility(View.VISIBLE);
            } else {
                holder.replyViewMore.setVisibility(View.GONE);
            }
            bindComments(holder, wrapper, wrapper.feed.comments.size());
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        // The footer and author listeners are bound on every call, so they capture the current
        // post rather than the one the recycled view showed before. Both the name and the avatar
        // open the profile.
        bindFooterActions(holder, wrapper.feed);
        bindAuthorClick(holder.nameView, holder.headerView, wrapper);
        bindAuthorClick(holder.headerView, holder.headerView, wrapper);

        // Both menus open recommended users for this post at index 0. At index 1, the user's own
        // post asks for confirmation and then calls deleteFeed; anyone else's post opens the
        // report screen.
        holder.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wrapper.feed.feed_uid.equals(UserInfo.getInstance().getLoginResult().getUid())) {
                    // The cast requires the host activity to be a FragmentActivity.
                    CommonShowBottomWindow.showActionSheet((FragmentActivity) activity, activity.getResources().getStringArray(R.array.feed_item_del), new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onItemClick(ActionSheet actionSheet, int index) {
                            switch (index) {
                                case 0:
                                    // 看推荐的人
                                    RecommendUsersFragment.startWithFeedTid(activity, 2, wrapper.feed.feed_id);
                                    break;
                                case 1:
                                    // 删除动态
                                    CommonAlertDialog.showDialog(activity, null,
                                            activity.getResources().getString(R.string.common_string_notice),
                                            activity.getResources().getString(R.string.del_feed),
                                            null, null,
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    deleteFeed(wrapper);
                                                }
                                            }, null,
                                            null, true);
                                    break;
                            }
                        }
                    });
                } else {
                    CommonShowBottomWindow.showActionSheet((FragmentActivity) activity, activity.getResources().getStringArray(R.array.feed_item), new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onItemClick(ActionSheet actionSheet, int index) {
                            switch (index) {
                                case 0:
                                    // 看推荐的人
                                    RecommendUsersFragment.startWithFeedTid(activity, 2, wrapper.feed.feed_id);
                                    break;
                                case 1:
                                    ReportFragment.start(activity, 2, wrapper.feed.feed_id);
                                    break;
                            }
                        }
                    });
                }
            }
        });

        holder.replyViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blocked relationship stops the 'more' link, the comment button, sharing, photo
                // viewing, the author tap and the like before anything else runs;
                // isRelationshipBlocked decides from the relationship string.
                if(CommonMethod.isRelationshipBlocked(wrapper.feed.relationship)){
                    return;
                }
                FeedDetailsFragment.start(activity, wrapper.feed.feed_id, wrapper.feed, fromPage, mediaMode);
            }
        });

        holder.commentsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 信息统计
                AdjustUtils.trackEvent(AdjustUtils.eventTokenH);
                if(CommonMethod.isRelationshipBlocked(wrapper.feed.relationship)){
                    return;
                }
                // The comment button targets the post itself: a generic hint, the keyboard shown,
                // and an empty replyCommentId. The host reads the target through getReplyFeedId
                // and getReplyCommentId when the user sends.
                inputEditText.setHint(activity.getString(R.string.write_text));
                KeyboardTool.showKeyboard(activity);
                replyFeedId = wrapper.feed.feed_id;
                replyFeed = wrapper;
                replyCommentId = "";
                replyAnchorView = holder.commentsLayout;
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustUtils.trackEvent(AdjustUtils.eventTokenH);
                if(CommonMethod.isRelationshipBlocked(wrapper.feed.relationship)){
                    return;
                }
                // The share image is the URL tagged on shareLayout during binding, loaded through
                // imageOptions. A missing tag becomes an empty string before the load.
                Bitmap b = ImageUtils.loadBitmap((String) (holder.shareLayout.getTag() == null ? "" : holder.shareLayout.getTag()), imageOptions);
                ShareTool.getInstance().shareFeed(activity, holder.videoView, null, b, wrapper.feed);
            }
        });

        holder.photoSingleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonMethod.isRelationshipBlocked(wrapper.feed.relationship)){
                    return;
                }
                // A single photo opens the viewer at index 0 with the post's full picture array.
                BasePhotoFragment.show(activity, wrapper.feed.feed_pics, 0, mediaMode, imageOptions);
            }
        });

        // The follow button appears only on the hot and attention pages, never on the user's own
        // post, and only when the relationship is "0" or "2". Any other value hides it.
        if (!"HotFeedFragment".equals(fromPage) && !"AttentionFeedFragment".equals(fromPage)) {
            holder.followView.setVisibility(View.GONE);
        } else if (UserInfo.getInstance().getLoginResult().getUid().equals(wrapper.feed.feed_uid)) {
            holder.followView.setVisibility(View.GONE);
        } else if ("0".equals(wrapper.feed.relationship) || "2".equals(wrapper.feed.relationship)) {
            holder.followView.setVisibility(View.VISIBLE);
            UserUtils.getInstance().setFollowButtonState(activity, holder.followView, StringDealwith.parseIntOrDefault(wrapper.feed.relationship, 0));
        } else {
            holder.followView.setVisibility(View.GONE);
        }

        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A relationship of "1" or "3" leads to the unfollow confirmation; anything else
                // follows. After a follow, the button keeps the new state that followUser sets
                // until the redraw one second later rebinds the row with the new relationship.
                if (!TextUtils.isEmpty(wrapper.feed.relationship)
                        && ("1".equals(wrapper.feed.relationship)
                        || "3".equals(wrapper.feed.relationship))) {
                    unfollowUser(wrapper.feed);
                } else {
                    followUser(wrapper.feed, holder);
                }
            }
        });

        return view;
    }

    /**
     * 更新动态翻译内容及状态
     * @param wrapper
     * @param comment
     * @param translateLine
     * @param translatedView
     * @param translatedLayout
     * @param translateStatus
     */
    private void updateTranslationVisibility(BluedIngSelfFeedWrapper wrapper, FeedComment comment,
                                             LinearLayout translateLine, TextView translatedView,
                                             LinearLayout translatedLayout, TextView translateStatus) {
        // Exactly one source is read: the post's fields when wrapper is not null, otherwise the
        // comment's. At least one of the two must be non-null.
        String isShow;
        if (wrapper != null) {
            isShow = wrapper.feed.feed_content_translated_is_show;
        } else {
            isShow = comment.comment_content_translated_is_show;
        }

        String status;
        if (wrapper != null) {
            status = wrapper.feed.feed_content_translated_status;
        } else {
            status = comment.comment_content_translated_status;
        }

        String content;
        if (wrapper != null) {
            content = wrapper.feed.feed_content_translated;
        } else {
            content = comment.comment_content_translated;
        }

        translateLine.setVisibility(View.VISIBLE);
        translatedLayout.setVisibility(View.VISIBLE);

        // 如果没有翻译的内容
        if (StringDealwith.isNullOrEmpty(isShow)) {
            translateLine.setVisibility(View.GONE);
            translatedLayout.setVisibility(View.GONE);
            return;
        }

        // 如果翻译显示
        if ("1".equals(isShow)) {
            if ("1".equals(status)) {
                translateLine.setVisibility(View.VISIBLE);
                translatedLayout.setVisibility(View.VISIBLE);
                // Only a post's translated text is written here. Comment translations are written
                // by setCommentText from bindComments, which adds the author prefix.
                if (comment == null) {
                    BluedCommonUtils.setRichText(translatedView, content, R.color.common_blue, 1);
                }
                translateStatus.setText(activity.getResources().getString(R.string.biao_msg_content_translate_done));
                return;
            } else if ("2".equals(status)) { // 1:翻译成功  2:正在翻译  "-1"为翻译失败
                translateLine.setVisibility(View.VISIBLE);
                translatedLayout.setVisibility(View.GONE);
                translateStatus.setText(activity.getResources().getString(R.string.biao_msg_content_translate_ing));
                return;
            } else {
                translateLine.setVisibility(View.GONE);
                translatedLayout.setVisibility(View.GONE);
                return;
            }
        } else {
            translateLine.setVisibility(View.GONE);
            translatedLayout.setVisibility(View.GONE);
            return;
        }
    }
    // 动态内容翻译 END

    private void bindAuthorClick(View view, View imageView,
                                 final BluedIngSelfFeedWrapper wrapper) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a profile page the tap closes the activity instead of opening a profile.
                // Otherwise, unless the relationship is blocked, it records the event and opens
                // the author's profile with their badge.
                if("UserInfoFragment".equals(fromPage)){
                    activity.finish();
                    return;
                }

                if(CommonMethod.isRelationshipBlocked(wrapper.feed.relationship)){
                    return;
                }
                DataCollectManager.getInstance().recordEvent("UP",
                        System.currentTimeMillis(),
                        "UT");

                BuriedPointTool.getInstance().sendUserPoint("profile_tt_list");

                UserInfoFragment.startWithBadge(activity, wrapper.feed.feed_uid, wrapper.feed.user_name, ImageUtils.appendSizeSuffix(0,wrapper.feed.user_avatar), wrapper.feed.vbadge);
            }
        });
    }

    /**
     * 长按展示弹框
     *
     * @param wrapper
     * @param isContent true:长按翻译内容 false：长按原文内容
     */
    private void showMoreMenu(final BluedIngSelfFeedWrapper wrapper, final boolean isContent, final FeedComment comment) {
        // The four text and translation fields are taken from the comment when one is given, else
        // from the post. They are held as finals for the dialog callbacks, so the menu acts on the
        // values seen when it opened.
        final String content = comment == null ? wrapper.feed.feed_content : comment.comment_content;
        final String content_translated = comment == null ? wrapper.feed.feed_content_translated : comment.comment_content_translated;
        final String content_translated_status = comment == null ? wrapper.feed.feed_content_translated_status : comment.comment_content_translated_status;
        final String content_translated_show = comment == null ? wrapper.feed.feed_content_translated_is_show : comment.comment_content_translated_is_show;

        // The untranslate label is used only when a finished translation (status "1") exists and
        // is shown. Every other state uses the translate label.
        String translate;
        if (!StringDealwith.isNullOrEmpty(content_translated)
                && "1".equals(content_translated_status)) {
            // 如果已加载翻译
            if ("1".equals(content_translated_show)) {
                translate = activity.getResources().getString(R.string.biao_msg_content_untranslate);
            } else {
                translate = activity.getResources().getString(R.string.biao_msg_content_translate);
            }
        } else {
            translate = activity.getResources().getString(R.string.biao_msg_content_translate);
        }

        String items[];
        // Menus by case: a translation gives copy and report (2 items). A comment written by the
        // user, or any comment on the user's own post, gives copy, translate, delete and report
        // (4). Anything else gives copy, translate and report (3). The click handler tells the
        // menus apart by item count alone.
        if (isContent) {
            items = new String[]{activity.getResources().getString(R.string.common_copy),
                    activity.getResources().getString(R.string.common_report)};
        } else {
            if (comment != null
                    && (UserInfo.getInstance().getLoginResult().getUid().equals(comment.comment_uid)
                    || UserInfo.getInstance().getLoginResult().getUid().equals(wrapper.feed.feed_uid))) {
                // 自己的评论可删除
                items = new String[]{activity.getResources().getString(R.string.common_copy), translate,
                        activity.getResources().getString(R.string.msg_delete),
                        activity.getResources().getString(R.string.common_report)};
            } else {
                // 非自己的评论不可删除
                items = new String[]{activity.getResources().getString(R.string.common_copy), translate,
                        activity.getResources().getString(R.string.common_report)};
            }
        }
        final int length = items.length;
        CommonAlertDialog.showItemsDialog(activity, "", items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (length == 2) { //  复制、举报
                    switch (which) {
                        case 0: //  复制
                            copyContent();
                            break;
                        case 1: //  举报
                            reportContent();
                            break;
                        default:
                            break;
                    }
                } else if (length == 3) { //  复制、翻译、举报
                    switch (which) {
                        case 0: //  复制
                            copyContent();
                            break;
                        case 1: //  翻译
                            toggleTranslation();
                            break;
                        case 2: //  举报
                            reportContent();
                            break;

                        default:
                            break;
                    }
                } else if (length == 4) {  //  复制、翻译、删除、举报
                    switch (which) {
                        case 0: //  复制
                            copyContent();
                            break;
                        case 1: //  翻译
                            toggleTranslation();
                            break;
                        case 2: //  删除
                            deleteComment();
                            break;
                        case 3: //  举报
                            reportContent();
                            break;
                        default:
                            break;
                    }
                }
            }

            void copyContent() {
                // Copy takes the translated text from the translation menu and the original text
                // otherwise, then shows a toast.
                String c = isContent ? content_translated : content;
                BiaoCommonUtils.copyToClipboard(activity, c);
                AppMethods.showToast(activity.getResources().getString(R.string.copy));
            }

            void reportContent() {
                // Opens the report screen for the post id, and only when the original text is
                // non-empty.
                if (!StringDealwith.isNullOrEmpty(content)) {
                    ReportFragment.start(activity, 2,
                            wrapper.feed.feed_id);
                }
            }

            void deleteComment() {
                confirmDeleteComment(wrapper, comment);
            }

            void toggleTranslation() {
                // With no cached translation, this sends a request and marks the item as shown and
                // in progress ("2"), so the redraw shows the in-progress label; translateContent's
                // callbacks later set "1" or "-1". With a cached translation it only switches
                // is_show between "1" and "0".
                if (StringDealwith.isNullOrEmpty(content_translated)) {
                    translateContent(content, wrapper, comment);
                    if (comment == null) {
                        wrapper.feed.feed_content_translated_status = "2";
                        wrapper.feed.feed_content_translated_is_show = "1";
                    } else {
                        comment.comment_content_translated_is_show = "1";
                        comment.comment_content_translated_status = "2";
                    }
                } else {
                    if (comment == null) {
                        if ("1".equals(content_translated_show)) {
                            wrapper.feed.feed_content_translated_is_show = "0";
                        } else {
                            wrapper.feed.feed_content_translated_is_show = "1";
                        }
                    } else {
                        if ("1".equals(content_translated_show)) {
                            comment.comment_content_translated_is_show = "0";
                        } else {
                            comment.comment_content_translated_is_show = "1";
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 确认后删除评论
     *
     * @param wrapper
     * @param comment
     */
    public void confirmDeleteComment(final BluedIngSelfFeedWrapper wrapper,
                                     final FeedComment comment) {
        String title_string = activity.getResources().getString(R.string.hint);
        // The prompt quotes the comment with mentions rendered to plain text, cut to 14 characters
        // plus "...". A 20-character comment shows its first 14 characters and then "...".
        String temp_title = BluedCommonUtils.parseAtMentions(comment.comment_content, false).toString();
        int showLen = 14;
        if (temp_title.length() > showLen) {
            temp_title = temp_title.substring(0, showLen) + "...";
        }
        String msg = String.format(
                activity.getResources().getString(R.string.delete_comment_confirm), temp_title);

        CommonAlertDialog.showDialog(activity, null, title_string, msg, null,
                activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ids are read when the user confirms. The loading dialog shows for
                        // the request and closes in onUIFinish. Code 200 removes the cached
                        // comment object and lowers the count by one; other codes show a network
                        // error toast.
                        final String feedID = wrapper.feed.feed_id;
                        final String commentID = comment.comment_id;
                        CommonMethod.showDialog(loadingDialog);
                        CommonHttpUtils.deleteFeedComment(activity, new BluedUIHttpResponse<BluedEntityA<Object>>(requestHost) {
                            @Override
                            protected void onUIUpdate(BluedEntityA<Object> entity) {
                                handleResponse((BluedEntityA) entity);
                            }

                            protected void handleResponse(BluedEntityA<Object> entity) {
                                if (entity.code == 200) {
                                    wrapper.feed.comments.remove(comment);
                                    String comment = wrapper.feed.feed_comment;
                                    int newNums = Integer.parseInt(comment)-1;
                                    wrapper.feed.feed_comment =  String.valueOf(newNums);
                                    notifyDataSetChanged();

                                    AppMethods.showToast(AppInfo.getAppContext().getResources().getString(R.string.del_success));
                                } else {
                                    AppMethods.showToast(AppInfo.getAppContext().getResources().getString(R.string.common_net_error));
                                }
                            }

                            @Override
                            public void onUIFinish() {
                                super.onUIFinish();
                                CommonMethod.closeDialog(loadingDialog);
                            }
                        }, feedID, commentID, requestHost);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, true);
    }

    // 动态翻译
    private void translateContent(String content, final BluedIngSelfFeedWrapper wrapper, final FeedComment comment) {
        if (!StringDealwith.isNullOrEmpty(content)) {
            String enString = "";
            try {
                // Any '%' not followed by two hex digits is escaped as "%25" before URL decoding,
                // so "50% off" decodes back to "50% off" instead of throwing, while "%20" still
                // becomes a space. If decoding fails anyway, the empty string is sent.
                enString = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On success the first result's dst is stored with is_show and status both "1". A
            // missing or empty result leaves the fields unchanged. An error sets is_show "0" and
            // status "-1". onUIFinish then redraws so the row reflects the outcome.
            CommonHttpUtils.translateText(new BluedUIHttpResponse<BluedEntityA<MsgContentTranslatedEntity>>(requestHost) {
                @Override
                protected void onUIUpdate(BluedEntityA<MsgContentTranslatedEntity> entity) {
                    handleResponse((BluedEntityA) entity);
                }

                protected void handleResponse(BluedEntityA<MsgContentTranslatedEntity> entity) {
                    MsgContentTranslatedEntity translatedEntity = entity.getSingleData();
                    if (translatedEntity != null) {
                        if (translatedEntity.trans_result != null && translatedEntity.trans_result.size() > 0) {
                            String dstString = translatedEntity.trans_result.get(0).dst;
                            if(!StringDealwith.isNullOrEmpty(dstString)) {
                                if (comment == null) {
                                    wrapper.feed.feed_content_translated = dstString;
                                    wrapper.feed.feed_content_translated_is_show = "1";
                                    wrapper.feed.feed_content_translated_status = "1";
                                } else {
                                    comment.comment_content_translated = dstString;
                                    comment.comment_content_translated_is_show = "1";
                                    comment.comment_content_translated_status = "1";
                                }
                            }
                        }
                    }
                }

                @Override
                public boolean onHandleError(int errorCode, String errorMessage, String data) {
                    if (comment == null) {
                        wrapper.feed.feed_content_translated_is_show = "0";
                        wrapper.feed.feed_content_translated_status = "-1";
                    } else {
                        comment.comment_content_translated_is_show = "0";
                        comment.comment_content_translated_status = "-1";
                    }
                    return super.onHandleError(errorCode, errorMessage, data);
                }

                @Override
                protected void onUIFinish() {
                    super.onUIFinish();
                    notifyDataSetChanged();
                }
            }, enString, requestHost);
        }
    }
    // 动态翻译 END

    private View getRecommendItemView(View view) {
        final ViewHolderForRecyclerView holder;
        if (view == null) {
            // A freshly inflated recommend row sets the refresh flag, so it always scrolls to the
            // start and loads its data on this first bind.
            recommendNeedScroll = true;
            holder = new ViewHolderForRecyclerView();
            view = LayoutInflater.from(activity).inflate(R.layout.item_feed_recommend, null);

            holder.seeAllView = (TextView) view.findViewById(R.id.rv_see_all);
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.rv_item);
            LinearLayoutManager layoutManger = new LinearLayoutManager(activity);
            layoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(layoutManger);
            ((SimpleItemAnimator) holder.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // Each inflated recommend row gets one carousel adapter, which is kept across binds
            // and given the row view.
            holder.recyclerView.setAdapter(new HotUserRecommendAdapter(activity, requestHost, view));
            view.setTag(holder);
        } else {
            holder = (ViewHolderForRecyclerView) view.getTag();
        }

        final HotUserRecommendAdapter adapter = (HotUserRecommendAdapter) holder.recyclerView.getAdapter();
        // The slide listener is replaced on every bind. It scrolls the carousel to the position
        // the adapter reports.
        adapter.setSlideListener(new SlideResultListener() {
            @Override
            public void onSlideResult(int position) {
                if (holder != null) {
                    holder.recyclerView.scrollToPosition(position);
                }
            }
        });
        holder.seeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendUserBuriedPointTool.getInstance().sendRecommendPoint("tt_view_more");
                // Opens the full list at the carousel adapter's current page index.
                RecommendedUserListFragment.open(activity, 1, adapter.getPageIndex());
            }
        });

        if (recommendNeedScroll) {
            recommendNeedScroll = false;
            holder.recyclerView.scrollToPosition(0);
            adapter.refresh();
        }
        return view;
    }

    /**
     * Holds the recommend row's views in its tag. Kept apart from ViewHolder because the two row
     * types recycle separately.
     */
    public class ViewHolderForRecyclerView {
        public RecyclerView recyclerView;
        public TextView seeAllView;
    }

    /**
     * 获取此行正文末尾位置
     *
     * @param textView
     * @param line
     */
    private int getLineEnd2(TextView textView, int line) {
        // Needs the view to have been laid out, so that getLayout returns a layout. line is
        // zero-based, and the value is the character offset just past that line.
        Layout layout = textView.getLayout();
        return layout.getLineEnd(line);
    }

    /**
     * 获取TextView的行数
     *
     * @param textView
     * @param text
     * @return
     */
    private int countTextLines(TextView textView, CharSequence text) {
        // Measures without waiting for layout. The width is the screen width minus 15 dp on each
        // side, rounded down, and a StaticLayout with no extra spacing counts the wrapped lines.
        // Example: 1080 px at density 3 gives 90.5 px of padding and a width of 989.
        float padding = 2 * AppInfo.density * 15 + 0.5f;
        int width = (int) Math.floor(AppInfo.screenWidth - padding);
        return new StaticLayout(text, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 0,
                0, false).getLineCount();
    }

    /**
     * 更新点赞的UI
     */
    private void updateZanState(final ViewHolder holder, BluedIngSelfFeed feed) {
        // "iliked":"0" 0未iLike 1iLike
        if ("0".equals(feed.iliked)) {
            holder.zanNumView.setTextColor(activity.getResources().getColor(
                    R.color.feed_reply_color));
            // Only the count colour and the icon change. An iliked of "0" gets the unliked look,
            // and any other value gets the liked one.
            holder.commentNumIcon.setImageResource(R.drawable.icon_feed_zan);
        } else {
            holder.zanNumView.setTextColor(activity.getResources().getColor(
                    R.color.common_blue));
            holder.commentNumIcon.setImageResource(R.drawable.icon_feed_super_zan_select);
        }
    }

    /**
     * 点赞-取消bar
     */
    private void bindFooterActions(final ViewHolder holder, final BluedIngSelfFeed feed) {
        updateZanState(holder, feed);
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 信息统计
                AdjustUtils.trackEvent(AdjustUtils.eventTokenH);
                if(CommonMethod.isRelationshipBlocked(feed.relationship)){
                    return;
                }
                // Optimistic like: the flag changes and the request goes out without waiting.
                // onFeedCountChanged then adjusts the count and the liked list, and the label is
                // set from the new count. A like also floats an icon from the icon's on-screen x
                // position.
                if ("0".equals(feed.iliked)) {
                    int[] location = new int[2];
                    holder.commentNumIcon.getLocationOnScreen(location);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.zanAnimationView.getLayoutParams();
                    // 设置距离左侧的距离
                    layoutParams.leftMargin = location[0];
                    holder.zanAnimationView.setLayoutParams(layoutParams);

                    Animation zanAnimation = AnimationUtils.loadAnimation(activity, R.anim.feed_zan_up);
                    holder.zanAnimationView.setVisibility(View.VISIBLE);
                    holder.zanAnimationView.startAnimation(zanAnimation);

                    // A new Handler here uses the main looper, because click callbacks run on the
                    // main thread. It hides the floating icon 500 ms after it starts.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            holder.zanAnimationView.setVisibility(View.GONE);
                        }
                    }, 500);

                    feed.iliked = "1";
                    likeFeed(feed);
                } else {
                    feed.iliked = "0";
                    unlikeFeed(feed);
                }

                updateZanState(holder, feed);
                onFeedCountChanged(feed.feed_id,
                        StringDealwith.parseIntOrDefault(feed.iliked, 0));
                if ("0".equals(feed.feed_dig)) {
                    holder.zanNumView.setText("");
                } else {
                    holder.zanNumView.setText(feed.feed_dig);
                }

            }
        });

        // A count of "0" shows as an empty label. The comment label below follows the same rule.
        if ("0".equals(feed.feed_dig)) {
            holder.zanNumView.setText("");
        } else {
            holder.zanNumView.setText(feed.feed_dig);
        }
        if ("0".equals(feed.feed_comment)) {
            holder.commentNumView.setText("");
        } else {
            holder.commentNumView.setText(feed.feed_comment);
        }
    }

    /**
     * 布局九宫格图片
     *
     * @param feed
     */
    private void layoutNinePhotos(ViewHolder holder, BluedIngSelfFeed feed) {
        // A new PhotoAdapter is set on every bind, so the cells always read the current post's
        // pictures. Cell 0 also tags shareLayout with its URL.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.photoLayoutNine.setLayoutParams(lp);

        holder.photoLayoutFour.setVisibility(View.GONE);
        holder.photoLayoutNine.setVisibility(View.VISIBLE);
        holder.photoLayoutOne.setVisibility(View.GONE);
        PhotoAdapter adapter = new PhotoAdapter(feed, holder);
        holder.photoGridView.setAdapter(adapter);
    }

    /**
     * 布局四宫格图片
     *
     * @param feed
     */
    private void layoutFourPhotos(ViewHolder holder, BluedIngSelfFeed feed) {
        // Same as the nine-cell path but on the four-cell grid; it is used for posts with two or
        // four pictures.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.photoLayoutFour.setLayoutParams(lp);

        holder.photoLayoutFour.setVisibility(View.VISIBLE);
        holder.photoLayoutNine.setVisibility(View.GONE);
        holder.photoLayoutOne.setVisibility(View.GONE);
        PhotoAdapter adapter = new PhotoAdapter(feed, holder);
        holder.photoGridViewFour.setAdapter(adapter);
    }

    /**
     * 布局单张图片
     *
     * @param holder
     * @param feed
     */
    private void layoutSinglePhoto(ViewHolder holder, BluedIngSelfFeed feed) {
        int height;
        if (feed.feed_pics_width.length == 0
                || feed.feed_pics_height.length == 0) {
            feed.feed_pics_width = new String[]{"480"};
            feed.feed_pics_height = new String[]{"480"};
        }
        // At full screen width the height follows the photo's shape. An unknown height gives a
        // square. A width-to-height ratio under 0.75 is capped at screenWidth / 0.75. Otherwise
        // the height is screenWidth / width * height. On 1080 px, 800 x 600 gives 810 and 600 x
        // 1200 gives 1440.
        float width = StringDealwith.parseFloatOrDefault(feed.feed_pics_width[0], 0);
        float height1 = StringDealwith.parseFloatOrDefault(feed.feed_pics_height[0], 0);
        if (height1 == 0) {
            height = AppInfo.screenWidth;
        } else {
            if (width / height1 < minAspectRatio) {
                height = (int) (AppInfo.screenWidth / minAspectRatio);
            } else {
                height = (int) (AppInfo.screenWidth / width * height1);
            }
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppInfo.screenWidth, height);
        holder.photoLayoutOne.setLayoutParams(lp);
        holder.photoLayoutFour.setVisibility(View.GONE);
        holder.photoLayoutNine.setVisibility(View.GONE);
        holder.photoLayoutOne.setVisibility(View.VISIBLE);
        // The screen-sized URL is both loaded and stored on shareLayout, so a share sends the same
        // image that was shown.
        String url = ImageUtils.appendScreenSizeSuffix(feed.feed_pics[0]);
        holder.photoSingleView.loadImage(url, imageOptions, null);
        holder.shareLayout.setTag(url);
    }

    public void addReplyComment(FeedComment comment) {
        // Uses the post from the last comment-button or comment-row tap. The new comment goes
        // first, the same order onCommentAdded uses, so it appears in the top comment row.
        String comment_str = replyFeed.feed.feed_comment;
        int feed_comment = Integer.valueOf(comment_str)+1;
        replyFeed.feed.feed_comment = String.valueOf(feed_comment);
        if (replyFeed.feed.comments == null) {
            replyFeed.feed.comments = new ArrayList<FeedComment>();
        }
        replyFeed.feed.comments.add(0, comment);
        notifyDataSetChanged();
    }

    public String getReplyFeedId() {
        return replyFeedId;
    }

    public String getReplyCommentId() {
        return replyCommentId;
    }

    public static interface REQUEST_CODE {
    }

    /**
     * Pairs a post with its view-only fold state. setFeedList builds new wrappers, while
     * FeedDataObserver events change the wrapped post directly.
     */
    class BluedIngSelfFeedWrapper {
        boolean expanded = false;
        BluedIngSelfFeed feed;

        public BluedIngSelfFeedWrapper(BluedIngSelfFeed feed) {
            this.feed = feed;
        }
    }

    /**
     * One per inflated feed row, kept in the view's tag. Every field is filled in the inflate
     * branch of getFeedItemView.
     */
    public class ViewHolder {
        public RoundedImageView headerView;
        public TextView nameView;
        public TextView locationView;
        public TextView timeView;
        public TextView distanceView;
        public TextViewFixTouchForDynamic contentView;
        // 动态内容翻译
        public LinearLayout contentTranslateLine;
        public TextView contentTranslateStatus;
        public LinearLayout contentTranslatedLayout;
        public TextViewFixTouchForDynamic contentTranslatedView;

        public TextView commentNumView;
        public LinearLayout contentLayout;
        public ImageView commentNumIcon;
        public TextView zanNumView;
        public TextView followView;
        public ImageView reportView;
        public ImageView detailsDivider;
        public LinearLayout replyLayout;
        public ImageView zanAnimationView;
        public LinearLayout zanLayout;
        // 评论内容翻译
        public TextView replyViewOne;
        public LinearLayout commentOneTranslateLine;
        public TextView commentOneTranslateStatus;
        public LinearLayout commentOneTranslatedLayout;
        public TextView commentOneTranslatedView;
        public TextView replyViewTwo;
        public LinearLayout commentTwoTranslateLine;
        public TextView commentTwoTranslateStatus;
        public LinearLayout commentTwoTranslatedLayout;
        public TextView commentTwoTranslatedView;
        public TextView replyViewThree;
        public LinearLayout commentThreeTranslateLine;
        public TextView commentThreeTranslateStatus;
        public LinearLayout commentThreeTranslatedLayout;
        public TextView commentThreeTranslatedView;
        public TextView replyViewMore;
        // 评论内容翻译 END

        public LinearLayout convertView;
        public PhotoGridView photoGridView;
        public PhotoGridView photoGridViewFour;
        public AutoAttachRecyclingImageView photoSingleView;
        public LinearLayout photoLayoutOne;
        public LinearLayout photoLayoutFour;
        public LinearLayout photoLayoutNine;
        public LinearLayout commentsLayout;
        public LinearLayout shareLayout;
        public TextView moreTextView;
        public ImageView verifyImage;
        public SuperVideoView videoView;

        public FrameLayout shareLinkLayout;
        public AutoAttachRecyclingImageView shareLinkImage;
        public TextView shareLinkDescription;
        public TextView shareLinkDomain;
    }

    /**
     * The clickable author name in a comment. A tap clears the text selection, so the name is not
     * left highlighted, records the event and opens that user's profile. updateDrawState draws the
     * name in bold dark text with no underline.
     */
    public class RevoClickSpan extends ClickableSpan {
        Context context;
        String spanText;
        String uid;
        String userName;
        String avatar;

        public RevoClickSpan(Context context, String spanText, String uid, String userName, String avatar) {
            this.context = context;
            this.spanText = spanText;
            this.uid = uid;
            this.userName = userName;
            this.avatar = avatar;

        }

        @Override
        public void onClick(View widget) {

            BuriedPointTool.getInstance().sendUserPoint("profile_tt_list");

            Selection.removeSelection((Spannable) ((TextView) widget).getText());
            DataCollectManager.getInstance().recordEvent("UP",
                    System.currentTimeMillis(),
                    "UT");
            UserInfoFragment.startWithProfile(context, uid, userName, avatar);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.common_text_black_deep));
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }

    }

    private void bindCommentClicks(final View view, final View translatedView, final int pos, final BluedIngSelfFeedWrapper wrapper) {
        // The comment is looked up by index when the listener fires, not when it is bound. A tap
        // on the user's own comment replies to the post with an empty replyCommentId; on someone
        // else's comment it targets that comment and sets an "@name:" hint.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonMethod.isRelationshipBlocked(wrapper.feed.relationship)){
                    return;
                }

                KeyboardTool.showKeyboard(activity);
                replyFeedId = wrapper.feed.feed_id;
                replyFeed = wrapper;
                if (wrapper.feed.comments.get(pos).comment_uid
                        .equals(UserInfo.getInstance().getLoginResult().getUid())) {
                    inputEditText.setHint(activity.getString(R.string.write_text));
                    replyCommentId = "";
                } else {
                    inputEditText.setHint("@" + wrapper.feed.comments.get(pos).user_name + ":");
                    replyCommentId = wrapper.feed.comments.get(pos).comment_id;
                }
                replyAnchorView = view;
            }
        });

        // 长按复制、翻译、删除等功能
        view.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press on the original comment passes the comment, so the full menu, with
            // delete when allowed, acts on it.
            @Override
            public boolean onLongClick(View view) {
                showMoreMenu(wrapper, false, wrapper.feed.comments.get(pos));
                return true;
            }
        });
        // 评论翻译长按复制、举报
        translatedView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showMoreMenu(wrapper, true, wrapper.feed.comments.get(pos));
                return true;
            }
        });
    }

    /**
     * size picks how many of the three rows to fill; any size above 3 fills only the first three.
     * Each row's text gets the reply prefix when is_reply is "1", the translated view gets the
     * same prefix when a translation exists, and the translation parts are set per row. Rows past
     * size are hidden together with their translation parts.
     */
    private void bindComments(ViewHolder holder, BluedIngSelfFeedWrapper wrapper, int size) {
        switch (size) {
            case 1:
                if ("1".equals(wrapper.feed.comments.get(0).is_reply)) {
                    setCommentText(holder.replyViewOne, 0, wrapper.feed.comments, true, false);
                } else {
                    setCommentText(holder.replyViewOne, 0, wrapper.feed.comments, false, false);
                }

                // 评论内容翻译
                if (!TextUtils.isEmpty(wrapper.feed.comments.get(0).comment_content_translated)) {
                    BluedCommonUtils.setRichText(holder.commentOneTranslatedView, wrapper.feed.comments.get(0).comment_content_translated, R.color.common_blue, 1);
                }
                if (!TextUtils.isEmpty(wrapper.feed.comments.get(0).comment_content_translated)) {
                    if ("1".equals(wrapper.feed.comments.get(0).is_reply)) {
                        setCommentText(holder.commentOneTranslatedView, 0, wrapper.feed.comments, true, true);
                    } else {
                        setCommentText(holder.commentOneTranslatedView, 0, wrapper.feed.comments, false, true);
                    }
                }

                updateTranslationVisibility(null, wrapper.feed.comments.get(0), holder.commentOneTranslateLine,
                        holder.commentOneTranslatedView, holder.commentOneTranslatedLayout, holder.commentOneTranslateStatus);
                // 评论内容翻译 END

                holder.replyViewOne.setVisibility(View.VISIBLE);
                holder.replyViewTwo.setVisibility(View.GONE);
                holder.commentTwoTranslateLine.setVisibility(View.GONE);
                holder.commentTwoTranslatedLayout.setVisibility(View.GONE);
                holder.replyViewThree.setVisibility(View.GONE);
                holder.commentThreeTranslateLine.setVisibility(View.GONE);
                holder.commentThreeTranslatedLayout.setVisibility(View.GONE);

                break;
            case 2:
                if ("1".equals(wrapper.feed.comments.get(0).is_reply)) {
                    setCommentText(holder.replyViewOne, 0, wrapper.feed.comments, true, false);
                } else {
                    setCommentText(holder.replyViewOne, 0, wrapper.feed.comments, false, false);
                }
                if ("1".equals(wrapper.feed.comments.get(1).is_reply)) {
                    setCommentText(holder.replyViewTwo, 1, wrapper.feed.comments, true, false);
                } else {
                    setCommentText(holder.replyViewTwo, 1, wrapper.feed.comments, false, false);
                }

                // 评论内容翻译
                if (!TextUtils.isEmpty(wrapper.feed.comments.get(0).comment_content_translated)) {
                    if ("1".equals(wrapper.feed.comments.get(0).is_reply)) {
                        setCommentText(holder.commentOneTranslatedView, 0, wrapper.feed.comments, true, true);
                    } else {
                        setCommentText(holder.commentOneTranslatedView, 0, wrapper.feed.comments, false, true);
                    }
                }
                if (!TextUtils.isEmpty(wrapper.feed.comments.get(1).comment_content_translated)) {
                    if ("1".equals(wrapper.feed.comments.get(1).is_reply)) {
                        setCommentText(holder.commentTwoTranslatedView, 1, wrapper.feed.comments, true, true);
                    } else {
                        setCommentText(holder.commentTwoTranslatedView, 1, wrapper.feed.comments, false, true);
                    }
                }

                updateTranslationVisibility(null, wrapper.feed.comments.get(0), holder.commentOneTranslateLine,
                        holder.commentOneTranslatedView, holder.commentOneTranslatedLayout, holder.commentOneTranslateStatus);
                updateTranslationVisibility(null, wrapper.feed.comments.get(1), holder.commentTwoTranslateLine,
                        holder.commentTwoTranslatedView, holder.commentTwoTranslatedLayout, holder.commentTwoTranslateStatus);
                // 评论内容翻译 END

                holder.replyViewOne.setVisibility(View.VISIBLE);
                holder.replyViewTwo.setVisibility(View.VISIBLE);
                holder.replyViewThree.setVisibility(View.GONE);
                holder.commentThreeTranslateLine.setVisibility(View.GONE);
                holder.commentThreeTranslatedLayout.setVisibility(View.GONE);

                break;
            case 3:
                if ("1".equals(wrapper.feed.comments.get(0).is_reply)) {
                    setCommentText(holder.replyViewOne, 0, wrapper.feed.comments, true, false);
                } else {
                    setCommentText(holder.replyViewOne, 0, wrapper.feed.comments, false, false);
                }
                if ("1".equals(wrapper.feed.comments.get(1).is_reply)) {
                    setCommentText(holder.replyViewTwo, 1, wrapper.feed.comments, true, false);
                } else {
                    setCommentText(holder.replyViewTwo, 1, wrapper.feed.comments, false, false);
                }
                if ("1".equals(wrapper.feed.comments.get(2).is_reply)) {
                    setCommentText(holder.replyViewThree, 2, wrapper.feed.comments, true, false);
                } else {
                    setCommentText(holder.replyViewThree, 2, wrapper.feed.comments, false, false);
                }

                // 评论内容翻译

                if (!TextUtils.isEmpty(wrapper.feed.comments.get(0).comment_content_translated)) {
                    if ("1".equals(wrapper.feed.comments.get(0).is_reply)) {
                        setCommentText(holder.commentOneTranslatedView, 0, wrapper.feed.comments, true, true);
                    } else {
                        setCommentText(holder.commentOneTranslatedView, 0, wrapper.feed.comments, false, true);
                    }
                }
                if (!TextUtils.isEmpty(wrapper.feed.comments.get(1).comment_content_translated)) {
                    if ("1".equals(wrapper.feed.comments.get(1).is_reply)) {
                        setCommentText(holder.commentTwoTranslatedView, 1, wrapper.feed.comments, true, true);
                    } else {
                        setCommentText(holder.commentTwoTranslatedView, 1, wrapper.feed.comments, false, true);
                    }
                }
                if (!TextUtils.isEmpty(wrapper.feed.comments.get(2).comment_content_translated)) {
                    if ("1".equals(wrapper.feed.comments.get(2).is_reply)) {
                        setCommentText(holder.commentThreeTranslatedView, 2, wrapper.feed.comments, true, true);
                    } else {
                        setCommentText(holder.commentThreeTranslatedView, 2, wrapper.feed.comments, false, true);
                    }
                }

                updateTranslationVisibility(null, wrapper.feed.comments.get(0), holder.commentOneTranslateLine,
                        holder.commentOneTranslatedView, holder.commentOneTranslatedLayout, holder.commentOneTranslateStatus);
                updateTranslationVisibility(null, wrapper.feed.comments.get(1), holder.commentTwoTranslateLine,
                        holder.commentTwoTranslatedView, holder.commentTwoTranslatedLayout, holder.commentTwoTranslateStatus);
                updateTranslationVisibility(null, wrapper.feed.comments.get(2), holder.commentThreeTranslateLine,
                        holder.commentThreeTranslatedView, holder.commentThreeTranslatedLayout, holder.commentThreeTranslateStatus);
                // 评论内容翻译 END

                holder.replyViewOne.setVisibility(View.VISIBLE);
                holder.replyViewTwo.setVisibility(View.VISIBLE);
                holder.replyViewThree.setVisibility(View.VISIBLE);
                break;
            default:
                if ("1".equals(wrapper.feed.comments.get(0).is_reply)) {
                    setCommentText(holder.replyViewOne, 0, wrapper.feed.comments, true, false);
                } else {
                    setCommentText(holder.replyViewOne, 0, wrapper.feed.comments, false, false);
                }
                if ("1".equals(wrapper.feed.comments.get(1).is_reply)) {
                    setCommentText(holder.replyViewTwo, 1, wrapper.feed.comments, true, false);
                } else {
                    setCommentText(holder.replyViewTwo, 1, wrapper.feed.comments, false, false);
                }
                if ("1".equals(wrapper.feed.comments.get(2).is_reply)) {
                    setCommentText(holder.replyViewThree, 2, wrapper.feed.comments, true, false);
                } else {
                    setCommentText(holder.replyViewThree, 2, wrapper.feed.comments, false, false);
                }

                // 评论内容翻译

                if (!TextUtils.isEmpty(wrapper.feed.comments.get(0).comment_content_translated)) {
                    if ("1".equals(wrapper.feed.comments.get(0).is_reply)) {
                        setCommentText(holder.commentOneTranslatedView, 0, wrapper.feed.comments, true, true);
                    } else {
                        setCommentText(holder.commentOneTranslatedView, 0, wrapper.feed.comments, false, true);
                    }
                }
                if (!TextUtils.isEmpty(wrapper.feed.comments.get(1).comment_content_translated)) {
                    if ("1".equals(wrapper.feed.comments.get(1).is_reply)) {
                        setCommentText(holder.commentTwoTranslatedView, 1, wrapper.feed.comments, true, true);
                    } else {
                        setCommentText(holder.commentTwoTranslatedView, 1, wrapper.feed.comments, false, true);
                    }
                }
                if (!TextUtils.isEmpty(wrapper.feed.comments.get(2).comment_content_translated)) {
                    if ("1".equals(wrapper.feed.comments.get(2).is_reply)) {
                        setCommentText(holder.commentThreeTranslatedView, 2, wrapper.feed.comments, true, true);
                    } else {
                        setCommentText(holder.commentThreeTranslatedView, 2, wrapper.feed.comments, false, true);
                    }
                }

                updateTranslationVisibility(null, wrapper.feed.comments.get(0), holder.commentOneTranslateLine,
                        holder.commentOneTranslatedView, holder.commentOneTranslatedLayout, holder.commentOneTranslateStatus);
                updateTranslationVisibility(null, wrapper.feed.comments.get(1), holder.commentTwoTranslateLine,
                        holder.commentTwoTranslatedView, holder.commentTwoTranslatedLayout, holder.commentTwoTranslateStatus);
                updateTranslationVisibility(null, wrapper.feed.comments.get(2), holder.commentThreeTranslateLine,
                        holder.commentThreeTranslatedView, holder.commentThreeTranslatedLayout, holder.commentThreeTranslateStatus);
                // 评论内容翻译 END

                holder.replyViewOne.setVisibility(View.VISIBLE);
                holder.replyViewTwo.setVisibility(View.VISIBLE);
                holder.replyViewThree.setVisibility(View.VISIBLE);
                break;
        }

        // All three rows get listeners even when hidden. Hidden rows are GONE and receive no taps,
        // so the index lookups run only for rows that exist.
        bindCommentClicks(holder.replyViewOne, holder.commentOneTranslatedView, 0, wrapper);
        bindCommentClicks(holder.replyViewTwo, holder.commentTwoTranslatedView, 1, wrapper);
        bindCommentClicks(holder.replyViewThree, holder.commentThreeTranslatedView, 2, wrapper);

    }

    private void setCommentText(TextView view, int position,
                                List<FeedComment> comments, boolean isReply, boolean isTranslate) {
        try {
            // When a note exists, the display name combines the note and the user name through
            // formatNoteName; ':' is removed from the user name either way. An empty user name
            // leaves an empty prefix with no clickable part.
            String userName = "";
            if (!StringDealwith.isNullOrEmpty(comments.get(position).user_name)) {
                if (!StringDealwith.isNullOrEmpty(comments.get(position).note)) {
                    userName = CommonMethod.formatNoteName(comments.get(position).note,
                            comments.get(position).user_name.replace(":", ""));
                } else {
                    userName = comments.get(position).user_name.replace(":", "");
                }
            }
            String uid = comments.get(position).comment_uid;
            String avatar = comments.get(position).user_avatar;
            String reply_name = comments.get(position).reply_name;
            String comment_content = "";
            if (isTranslate) {
                comment_content = comments.get(position).comment_content_translated;
            } else {
                comment_content = comments.get(position).comment_content;
            }

            String sourceText = "";
            // The text is "name: text" or "name @reply: text", followed by two spaces. Example: Al
            // replying to Bo with "hi" gives "Al @Bo: hi  ".
            if (isReply) {
                sourceText = new StringBuilder().append(userName).append(" @")
                        .append(reply_name).append(": ").append(comment_content)
                        .append("  ").toString();
            } else {
                sourceText = new StringBuilder().append(userName).append(": ")
                        .append(comment_content).append("  ").toString();
            }

            SpannableStringBuilder sb = new SpannableStringBuilder(
                    sourceText);
            RevoClickSpan clickSpan1 = new RevoClickSpan(activity,
                    sb.toString().substring(0, sourceText.length()), uid, userName, avatar);
            // The span covers the name from 0 to its length, so only the name opens a profile. In
            // the example above that is offsets 0 to 2; setRichText then styles the rest.
            sb.setSpan(clickSpan1, 0, userName.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Any exception from the steps above, such as an index past the list, is caught, so
            // one bad comment does not break the row bind.
            BluedCommonUtils.setRichText(view, sb, R.color.common_blue, 1);
        } catch (Exception e) {

        }
    }

    public static interface FROM_PAGE {
    }

    private void deleteFeed(final BluedIngSelfFeedWrapper wrapper) {
        CommonHttpUtils.deleteTicktock(activity, new BluedUIHttpResponse<BluedEntityA<Object>>(requestHost) {

            @Override
            protected void onUIUpdate(BluedEntityA<Object> entity) {
                handleResponse((BluedEntityA) entity);
            }

            @Override
            public void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(loadingDialog);
            }

            protected void handleResponse(BluedEntityA<Object> entity) {
                // Mirrors onFeedDeleted: the placeholder comes out, the wrapper is removed by
                // identity, and the placeholder goes back at index 3. The delete is then
                // broadcast. This adapter hears its own broadcast, finds nothing to remove, and
                // only repeats the placeholder move and the redraw.
                final int recommendKey = 3;
                if ("NearbyFeedFragment".equals(fromPage) && feedList.size() >= recommendKey + 1) {
                    feedList.remove(recommendKey);
                }
                feedList.remove(wrapper);
                if ("NearbyFeedFragment".equals(fromPage) && feedList.size() >= recommendKey) {
                    feedList.add(recommendKey, null);
                }
                notifyDataSetChanged();
                FeedDataObserver.getInstance().notifyFeedDeleted(wrapper.feed.feed_id);
                AppMethods.showToast(R.string.del_success);
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                CommonMethod.closeDialog(loadingDialog);
            }
        }, wrapper.feed.feed_id, requestHost);
    }

    private void likeFeed(final BluedIngSelfFeed feed) {
        // Carries the user id, the post id and fromPage. The row already shows the like before the
        // request is sent.
        CommonHttpUtils.likeTicktock(activity, new BluedUIHttpResponse<BluedEntityA<Object>>(requestHost) {

            protected void handleResponse(BluedEntityA<Object> entity) {

            }

            @Override
            protected void onUIUpdate(BluedEntityA<Object> entity) {
                handleResponse((BluedEntityA) entity);
            }

        }, UserInfo.getInstance().getLoginResult().getUid(), feed.feed_id, fromPage, requestHost);
    }

    private void unlikeFeed(final BluedIngSelfFeed feed) {
        // Carries the user id and the post id. The row already shows the unlike before the request
        // is sent.
        CommonHttpUtils.unlikeTicktock(activity, new BluedUIHttpResponse<BluedEntityA<Object>>(requestHost) {

            protected void handleResponse(BluedEntityA<Object> entity) {

            }

            @Override
            protected void onUIUpdate(BluedEntityA<Object> entity) {
                handleResponse((BluedEntityA) entity);
            }

        }, UserInfo.getInstance().getLoginResult().getUid(), feed.feed_id, requestHost);
    }

    private void followUser(final BluedIngSelfFeed feed, final ViewHolder holder) {
        CommonMethod.showDialog(loadingDialog);
        CommonHttpUtils.followUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> entity) {
                handleResponse((BluedEntityA) entity);
            }

            protected void handleResponse(BluedEntityA<BluedRecommendUsers> entity) {
                // With a returned user: setAttentionCount is called with 1, the settings and
                // profile observers are notified, every post by that author takes the new
                // relationship, and the button switches to the following look at once. The list
                // redraws one second later, which hides the button unless the relationship is "0"
                // or "2".
                BluedRecommendUsers user = entity.getSingleData();
                if (user != null) {
                    UserInfo.getInstance().getLoginResult().setAttentionCount(1);
                    SystemSettingObserver.getInstance().notifyObservers();
                    UserInfoDataObserver.getInstance().notifyObservers();
                    updateRelationship(feed.feed_uid, user.relationship);
                    UserUtils.getInstance().setFollowingState(activity, holder.followView);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                CommonMethod.closeDialog(loadingDialog);
            }
        }, UserInfo.getInstance().getLoginResult().getUid(), feed.feed_uid, "", requestHost);
    }

    private void unfollowUser(final BluedIngSelfFeed feed) {
        // Asks for confirmation first. Only the tapped post's relationship changes, while
        // followUser updates every post by the author. setAttentionCount is called with -1, and
        // the redraw runs in onUIFinish even when no data came back.
        CommonAlertDialog.showDialog(activity, null,
                activity.getResources().getString(R.string.common_string_notice),
                activity.getResources().getString(R.string.cancel_follow_hint),
                null, null, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonMethod.showDialog(loadingDialog);
                        CommonHttpUtils.unfollowUser(new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(requestHost) {

                            @Override
                            protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> entity) {
                                handleResponse((BluedEntityA) entity);
                            }

                            protected void handleResponse(BluedEntityA<BluedRecommendUsers> entity) {
                                BluedRecommendUsers data = entity.getSingleData();
                                if (data != null) {
                                    UserInfoDataObserver.getInstance().notifyObservers();
                                    UserInfo.getInstance().getLoginResult().setAttentionCount(-1);
                                    SystemSettingObserver.getInstance().notifyObservers();
                                    feed.relationship = data.relationship;
                                }
                            }

                            @Override
                            public void onUIFinish() {
                                super.onUIFinish();
                                notifyDataSetChanged();
                                CommonMethod.closeDialog(loadingDialog);
                            }

                        }, UserInfo.getInstance().getLoginResult().getUid(), feed.feed_uid, requestHost);

                    }
                }, null, null, true);
    }

    /**
     * PhotosAdapter for putting in Listview>item
     */
    public class PhotoAdapter extends BaseAdapter {

        /**
         * The post whose pictures fill the grid, and the row's holder, whose shareLayout receives
         * the first picture's URL.
         */
        private BluedIngSelfFeed feed;
        private HotFeedListAdapter.ViewHolder holder;

        public PhotoAdapter(BluedIngSelfFeed feed, HotFeedListAdapter.ViewHolder holder) {
            super();
            this.feed = feed;
            this.holder = holder;
        }

        @Override
        public int getCount() {
            // One cell per picture URL, so a grid with two pictures has two cells.
            return feed.feed_pics.length;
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
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.fragment_feed_grid_item, null);
                holder = new ViewHolder();
                holder.photoView = (RoundedImageView) view.findViewById(R.id.photo_view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Cells load the raw URL with imageOptions. Cell 0 also sets the row's share URL,
            // replacing the empty tag the row bind left.
            final String url = feed.feed_pics[position];
            holder.photoView.loadImage(url, imageOptions, null);
            if (position == 0) {
                this.holder.shareLayout.setTag(url);
            }
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CommonMethod.isRelationshipBlocked(feed.relationship)){
                        return;
                    }
                    // The viewer opens at the tapped cell's index within the post's full picture
                    // array.
                    BasePhotoFragment.show(activity, feed.feed_pics, position, mediaMode, imageOptions);
                }
            });
            return view;
        }

        /**
         * The cell holder. It shadows the outer ViewHolder inside this class, which is why the row
         * holder field is typed as HotFeedListAdapter.ViewHolder.
         */
        class ViewHolder {
            RoundedImageView photoView;
        }

    }

}
