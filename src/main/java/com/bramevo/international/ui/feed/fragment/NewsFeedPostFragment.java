/*
 * Runs the compose screen for a new feed post, which can carry text with #topics and @mentions, up
 * to nine photos, one video or one shared link preview, plus an optional place. onCreateView
 * builds the views once, reads the launch arguments and starts a background place lookup, while
 * onResume reloads the photo grid from the shared SelectPhotoManager each time a picker screen
 * returns. Text edits go through a single TextWatcher that enforces the length cap, recolors
 * topics and turns known @names into image spans. Results from the topic, friend, video and
 * location screens come back through onActivityResult. sendPost builds a NewFeedModel, stores it
 * through NewFeedDao, hands it to FeedSendManager and then clears the shared managers before
 * finishing.
 */
package com.bramevo.international.ui.feed.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.BroadcastFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.international.R;
import com.bramevo.international.customview.NewsFeedDragGridView;
import com.bramevo.international.customview.emoji.manager.Emoji;
import com.bramevo.international.customview.emoji.view.EmojiKeyboardLayout;
import com.bramevo.international.db.NewFeedDao;
import com.bramevo.international.db.model.NewFeedModel;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.manager.ThreadPoolManager;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.discover.model.MapsApiUtils;
import com.bramevo.international.ui.feed.adapter.NewFeedPostLocationAdapter;
import com.bramevo.international.ui.feed.adapter.NewsFeedGirdAdapter;
import com.bramevo.international.ui.feed.manager.ChildPhotoManager;
import com.bramevo.international.ui.feed.manager.FeedSendManager;
import com.bramevo.international.ui.feed.manager.LocationManager;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;
import com.bramevo.international.ui.group.GroupMemberInviteFragment;
import com.bramevo.international.ui.msg.controller.tools.MsgCommonUtils;
import com.bramevo.international.ui.msg.model.PositionPOIModel;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.ActivityChangeAnimationUtils;
import com.bramevo.international.utils.AdjustUtils;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compose fragment; it handles its own title-bar, emoji, link and location clicks through onClick,
 * and it gets keyboard events and back presses through the BroadcastFragment overrides.
 */
public class NewsFeedPostFragment extends BroadcastFragment implements View.OnClickListener {

    public interface REQUEST_CODE {
    }


    /**
     * True while onKeyboardStateChanged last reported the soft keyboard as shown; onClick reads it
     * to choose the emoji/keyboard toggle icon.
     */
    public boolean keyboardShowing = false;
    private View rootView;
    private View titleView;
    private TextView titleText;
    private LinearLayout photosLayout;
    private FrameLayout linkLayout;
    private AutoAttachRecyclingImageView linkImage;
    private TextView linkDescription;
    private TextView linkDomain;
    private EditText contentEdit;
    private RelativeLayout emojiContainer;
    private EmojiKeyboardLayout emojiLayout;
    private TextView wordCountText;
    private TextView photoSwapText;
    /**
     * Character cap for the post body, counted in chars of the Editable; the TextWatcher trims to
     * it and the counter shows what remains.
     */
    private int maxLength = 512;
    private ImageView emojiIcon;
    private NewsFeedDragGridView photoGridView;
    private NewsFeedGirdAdapter gridAdapter;
    /**
     * Reused add-photo tile: an entry whose mImagePath is null, appended after the real photos so
     * the grid shows an add button.
     */
    private ChildImageInfo addPhotoInfo = new ChildImageInfo();
    /**
     * Grid data shared with gridAdapter: the selected photos, plus addPhotoInfo at the end when
     * fewer than nine photos are selected, so a size of 1 means no real photo.
     */
    private List<ChildImageInfo> photoList = new ArrayList<ChildImageInfo>();
    private KeyboardListenLinearLayout keyboardLayout;
    private Dialog loadingDialog;
    private Context context;
    private VideoView videoView;
    private String videoPath;
    private String videoPic;
    private LinearLayout locationLayout;
    private TextView locationText;
    private RecyclerView locationRecycler;
    private RelativeLayout locationListLayout;
    /**
     * sendPost and handleClose both give the value 1 its own handling: no manager-clearing send
     * path and no discard prompt.
     */
    private int postType;
    /**
     * Class name of the screen that opened this one, read from the "from" argument and used only
     * to pick which tracking event to send.
     */
    private String fromSource;

    /**
     * Bounds of the most recent match found by parseTopics.
     */
    private int topicStart;
    private int topicEnd;
    /**
     * Parallel lists of start and end offsets, one pair per topic match, rebuilt by parseTopics on
     * each text change; sendPost uses the count to enforce the topic limit.
     */
    private List<Integer> topicStarts = new ArrayList<Integer>();
    private List<Integer> topicEnds = new ArrayList<Integer>();
    /**
     * Spans applied during the last highlight pass, kept so they can be removed before new ones
     * are added and old colors don't pile up.
     */
    private List<ForegroundColorSpan> topicSpans = new ArrayList<>();
    /**
     * Set when a grid tap opens another screen and cleared in onResume, so a quick second tap
     * can't open a second screen.
     */
    private boolean photoClickPending = false;
    /**
     * Records whether the most recent hardware key seen by contentEdit was delete.
     */
    private boolean deleteKeyPressed = false;
    /**
     * Set just before the post is stored, so repeated taps on send can't queue the same post
     * twice.
     */
    private boolean postSent = false;
    // 存储@好友信息名字：uid
    private HashMap<String, String> atUsers = new HashMap<>();

    /**
     * The inflated view is cached in rootView, so setup, argument parsing and the location lookup
     * run only on the first call; later calls reuse the same view and its state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // initViews must run before the argument readers because they write into contentEdit,
        // linkLayout and videoView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news_feed_post, container, false);
            initTitleBar();
            initViews();
            initPlaceholder();
            // 处理参数
            readShareLinkArguments();
            readPostArguments();
            readVideoArguments();
            // 键盘
            setupKeyboard(emojiLayout, keyboardLayout, contentEdit);
            // 加载位置
            loadLocation();
        } else {
            // A cached view may still be attached to the previous container, and a view can have
            // only one parent, so it is detached before it is returned.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * A non-empty "share_link_extras" argument means the screen opens in link mode, with the
     * preview card shown instead of the photo area.
     */
    private void readShareLinkArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            shareLink = bundle.getString("share_link_extras");
            if (!StringDealwith.isNullOrEmpty(shareLink)) {
                // 显示
                showLinkPreview(shareLink);
            }
        }
    }

    /**
     * Expects a JSON string with "title", "domain" and a "thumb" array, and uses the first element
     * as the card image; the card is made visible before parsing, so a malformed string leaves it
     * visible with whatever fields were set.
     */
    private void showLinkPreview(String shareLink) {
        linkLayout.setVisibility(View.VISIBLE);
        photosLayout.setVisibility(View.GONE);

        try {
            JSONObject object = new JSONObject(shareLink);
            linkDescription.setText(object.getString("title"));
            linkDomain.setText(object.getString("domain"));

            LoadOptions options = new LoadOptions();
            options.failImageResId = R.drawable.icon_feed_link_default_img;
            options.defaultImageResId = R.drawable.icon_feed_link_default_img;
            JSONArray thumb = object.getJSONArray("thumb");
            String url = thumb.getString(0);
            // A thumbnail that doesn't begin with "http" is treated as a local path and wrapped in
            // the loader's file scheme.
            if (!url.startsWith("http")) {
                url = RecyclingUtils.Scheme.FILE.wrap(url);
            }
            linkImage.loadImage(url, options, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initPlaceholder() {
    }

    /**
     * Delegates to the base class, which links the emoji panel, the keyboard-aware layout and the
     * edit box; the toSelect parameter is ignored and the emojiLayout field is used.
     */
    private void setupKeyboard(View toSelect, KeyboardListenLinearLayout keyboardLayout, EditText contentEdit) {
        super.initEmojiKeyboard(emojiLayout, keyboardLayout, contentEdit);
    }

    /**
     * Sends a different tracking event when the screen was opened from PhotoSelectFragment or from
     * TakePhotoFragment, and prefills a topic when one is passed.
     */
    private void readPostArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            fromSource = bundle.getString("from");
            if (PhotoSelectFragment.class.getName().equals(fromSource)) {
                CommonHttpUtils.trackRegEvent(null, "tt", "second_album");
            } else if (TakePhotoFragment.class.getName().equals(fromSource)) {
                CommonHttpUtils.trackRegEvent(null, "tt", "third_photo");
            }
            String topic = bundle.getString("topic_discussion", null);
            if (!TextUtils.isEmpty(topic)) {
                // For topic "cats" the box gets "#cats " (6 chars), and the selection is placed at
                // 4 + 2 = 6, right after the trailing space.
                contentEdit.setText("#" + topic + " ");
                contentEdit.setSelection(topic.length() + 2);
            }
            // 视频
            videoPath = bundle.getString("video_path", null);
            videoPic = bundle.getString("video_pic", null);
        }
    }

    /**
     * Reads the video arguments again and calls setupVideoPlayback, which does nothing unless a
     * video path is present.
     */
    private void readVideoArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            videoPath = bundle.getString("video_path", null);
            videoPic = bundle.getString("video_pic", null);
            // 显示
            setupVideoPlayback();
        }
    }

    /**
     * Binds every view, wires the listeners and sets up the grid, location list and hidden web
     * view used for link previews.
     */
    private void initViews() {
        keyboardLayout = (KeyboardListenLinearLayout) rootView.findViewById(R.id.keyboardLinearLayout);
        emojiLayout = (EmojiKeyboardLayout) rootView.findViewById(R.id.emoticon_layout);
        photosLayout = (LinearLayout) rootView.findViewById(R.id.ll_photos_show);
        emojiIcon = (ImageView) rootView.findViewById(R.id.icon_feed_emoji);
        rootView.findViewById(R.id.icon_feed_link).setOnClickListener(this);
        emojiContainer = (RelativeLayout) rootView.findViewById(R.id.ll_feed_emoji);
        contentEdit = (EditText) rootView.findViewById(R.id.et_news_feed);
        wordCountText = (TextView) rootView.findViewById(R.id.tv_word_count);
        photoSwapText = (TextView) rootView.findViewById(R.id.tv_photo_swap);
        linkLayout = (FrameLayout) rootView.findViewById(R.id.cv_share_link);
        linkImage = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.iv_link_img);
        linkDescription = (TextView) rootView.findViewById(R.id.tv_description);
        linkDomain = (TextView) rootView.findViewById(R.id.tv_domain);
        photoGridView = (NewsFeedDragGridView) rootView.findViewById(R.id.grid_view);
        // The adapter holds photoList itself, so refreshPhotos only needs to refill the list and
        // call notifyDataSetChanged.
        gridAdapter = new NewsFeedGirdAdapter(context, photoList);
        photoGridView.setAdapter(gridAdapter);
        // The watcher is attached before the argument readers run, so a prefilled topic already
        // goes through highlighting and counting.
        contentEdit.addTextChangedListener(textWatcher);

        videoView = (VideoView) rootView.findViewById(R.id.preview_video);
        // 位置
        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_location);
        locationLayout.setOnClickListener(this);
        locationListLayout = (RelativeLayout) rootView.findViewById(R.id.ll_location_list);
        locationText = (TextView) rootView.findViewById(R.id.tv_location);
        locationRecycler = (RecyclerView) rootView.findViewById(R.id.rv_location);
        // Nearby places scroll horizontally; the adapter gets locationText and locationListLayout
        // so that choosing a place can update them directly.
        locationRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        NewFeedPostLocationAdapter adapterLocation = new NewFeedPostLocationAdapter(getActivity(), locationText, locationListLayout);
        locationRecycler.setAdapter(adapterLocation);

        // init url 调用js
        webView = (WebView) rootView.findViewById(R.id.wv);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts get an object named "android"; its shareTo method is how the injected
        // script hands back link details after loadLinkUrl.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "android");

        loadingDialog = CommonMethod.getLoadingDialog(context);

        // Keeps the soft keyboard up when the window opens and resizes the layout around it, so
        // the toolbar stays above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        emojiIcon.setOnClickListener(this);
        // Touching the photo area hides both keyboards; returning false leaves the event
        // unconsumed, so grid taps and drags still work.
        photosLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardTool.hideKeyboard(getActivity());
                emojiContainer.setVisibility(View.GONE);
                emojiLayout.setVisibility(View.GONE);
                return false;
            }
        });
        // 监听删除按键
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    deleteKeyPressed = true;
                } else {
                    deleteKeyPressed = false;
                }
                return false;
            }
        });
        // Shows the reorder hint only when there are at least three grid entries, for example two
        // photos plus the add tile.
        if (photoList.size() <= 2) {
            photoSwapText.setVisibility(View.GONE);
        } else {
            photoSwapText.setVisibility(View.VISIBLE);
        }
        // A tap on the add tile (null path) opens the photo picker; a tap on a photo opens
        // PhotoRemoveFragment with that photo's index.
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!photoClickPending) {
                    if (StringDealwith.isNullOrEmpty(photoList.get(position).mImagePath)) {
                        //添加图片
                        PhotoSelectFragment.start(NewsFeedPostFragment.this, 5, 0);
                    } else {
                        //查看、移除图片
                        Bundle bundle = new Bundle();
                        bundle.putInt("photo_index", position);
                        TerminalActivity.showFragment(getActivity(), PhotoRemoveFragment.class, bundle);
                    }
                    // Set after either screen is launched; onResume clears it when control comes
                    // back.
                    photoClickPending = true;
                }
            }
        });


        emojiLayout.setFragmentManager(getChildFragmentManager());
        // The emoji panel reports taps here instead of writing to the edit box on its own.
        emojiLayout.setEmojiCallback(new EmojiKeyboardLayout.EmojiCallback() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                SpannableString Spannable = new SpannableString(emoji.getUnicode());
                // 粘贴的文本长度如果超了限制那么什么都不做
                int textLength = NewsFeedPostFragment.this.editView.getText().length();
                int ssLength = Spannable.length();
                // An emoji is inserted at the cursor only if the text still fits within maxLength;
                // otherwise the tap is ignored without any feedback.
                if ((textLength + ssLength) <= NewsFeedPostFragment.this.maxLength) {
                    NewsFeedPostFragment.this.contentEdit.getText().insert(contentEdit.getSelectionStart(), Spannable);
                }
            }

            @Override
            public void onDeleteClick() {
                // The panel's delete button is turned into a delete key-down on the edit box, so
                // it removes text just as the keyboard's backspace does.
                KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, backKey);
            }
        });

    }


    /**
     * Opens the topic list with request code 101; the chosen topic is inserted in the case 101
     * branch of onActivityResult.
     */
    private void openTopicSearch() {
        Bundle bundle = new Bundle();
        bundle.putString("from_tag", "from_tag_create");
        TerminalActivity.showFragmentForResult(this, TopicListSearchFragment.class,
                bundle, 101);
    }

    /**
     * Frees cached bitmaps and stops the video and any preview page load, so neither keeps running
     * after the screen goes away.
     */
    @Override
    public void onDestroy() {
        RecyclingImageLoader.clearMemoryCache();
        videoView.stopPlayback();
        webView.stopLoading();
        super.onDestroy();
    }

    /**
     * Picker and remove screens change SelectPhotoManager while this one is paused, so the grid is
     * rebuilt on every resume and grid taps are allowed again.
     */
    @Override
    public void onResume() {
        refreshPhotos();
        photoClickPending = false;
        if (!StringDealwith.isNullOrEmpty(videoPath)) {
            videoView.start();
        }
        super.onResume();
    }

    /**
     * Pauses preview playback; onResume starts it again when a video path is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    /**
     * Rebuilds photoList from SelectPhotoManager and appends the add tile only while fewer than
     * nine photos are selected, so the grid never has more than nine photo entries.
     */
    private void refreshPhotos() {
        photoList.clear();
        photoList.addAll(SelectPhotoManager.getInstance().getImages());
        if (photoList.size() < 9) {
            addPhotoInfo.mImagePath = null;
            photoList.add(addPhotoInfo);
        }
        if (null != gridAdapter) {
            gridAdapter.notifyDataSetChanged();
        }
        // The null checks let this run before initViews has bound the views.
        if (photoSwapText != null) {
            if (photoList.size() <= 2) {
                photoSwapText.setVisibility(View.GONE);
            } else {
                photoSwapText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the stock text buttons and uses the image buttons instead: left closes through
     * handleClose and right posts through sendPost, both routed by onClick.
     */
    private void initTitleBar() {
        titleView = rootView.findViewById(R.id.title);
        titleView.findViewById(R.id.ctt_left).setVisibility(View.GONE);
        titleView.findViewById(R.id.ctt_right).setVisibility(View.GONE);
        titleText = (TextView) titleView.findViewById(R.id.ctt_center);
        titleText.setText(getResources().getText(R.string.news_feed_title));
        ImageView iv_left = (ImageView) titleView.findViewById(R.id.iv_left_btn);
        ImageView iv_right = (ImageView) titleView.findViewById(R.id.iv_right_btn);
        iv_left.setImageResource(R.drawable.icon_edit_feed_close);
        iv_right.setImageResource(R.drawable.icon_edit_feed_send);
        iv_left.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    /**
     * The single watcher for the post body; it edits the same Editable it observes, so it detaches
     * itself while it works.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Saves the cursor first so the trimming loop can delete backwards from it.
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // Without detaching, each delete and setSpan below would call afterTextChanged
                // again from inside itself.
                contentEdit.removeTextChangedListener(textWatcher);
                String var = contentEdit.getText().toString();
                // Removes the char just before the cursor until the text fits; a paste that leaves
                // 515 chars with a cap of 512 and the cursor at the end takes three passes, each
                // moving the cursor back one.
                while (s.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }

                // When MsgCommonUtils.endsWithMention reports that the text ends in a mention, the
                // friend picker opens with request code 2.
                if (MsgCommonUtils.endsWithMention(s.toString())) {
                    // 开启好友选择
                    openAtFriendSelect();
                }

                // Opens the topic picker when the whole text is "#" or the char just before the
                // cursor is "#"; the && groups tighter than ||, and the selectionEnd check keeps
                // substring from getting -1.
                if (var.equals("#") || !(selectionEnd <= 0) && var.substring(selectionEnd - 1, selectionEnd).equals("#")) {
                    //加#直接弹出话题广场
                    openTopicSearch();
                } else {
                    //去掉上一次的高亮
                    parseTopics(var);
                    // Clears the previous topic colors before re-marking, because span offsets
                    // from the old text no longer line up.
                    for (int i = 0; i < topicSpans.size(); i++) {
                        s.removeSpan(topicSpans.get(i));
                    }
                    topicSpans.clear();
                    // Each parsed topic gets its own new span, since one span object can cover
                    // only one range in a Spannable.
                    for (int i = 0; i < topicStarts.size(); i++) {
                        ForegroundColorSpan textSpan = new ForegroundColorSpan(getResources()
                                .getColor(R.color.common_blue));
                        s.setSpan(textSpan, topicStarts.get(i), topicEnds.get(i),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        topicSpans.add(textSpan);
                    }
                }

                // Each picked friend is stored by name, and every "@name " in the text, trailing
                // space included, is shown as an image so it reads as one chip.
                if (atUsers != null && atUsers.size() > 0) {
                    List<String> keysList = new ArrayList<>();
                    Iterator it = atUsers.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        keysList.add(key);
                    }
                    for (int i = 0; i < keysList.size(); i++) {
                        String key = "@" + keysList.get(i) + " ";
                        if (var.contains(key)) {
                            // Pattern.quote makes characters in the name match literally, so a
                            // name with regex symbols is still found.
                            Matcher atMatcher = Pattern.compile(Pattern.quote(key)).matcher(var);
                            while (atMatcher.find()) {
                                // 把@好友绘制成图片
                                TextView textView = new TextView(getContext());
                                textView.setText(key);
                                textView.setTextSize(15);
                                textView.setGravity(Gravity.CENTER_VERTICAL);
                                textView.setTextColor(ContextCompat.getColor(context, R.color.common_blue));

                                // 打开图像缓存
                                textView.setDrawingCacheEnabled(true);
                                // 必须调用measure和layout
                                textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                                // The drawing cache is only available after the measure and layout
                                // calls above, which size the view to its text with no limits.
                                Bitmap bitmap = textView.getDrawingCache();
                                s.setSpan(new ImageSpan(getContext(), bitmap), atMatcher.start(), atMatcher.end(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }

                // The counter shows the chars left: with 500 chars typed and a cap of 512 it reads
                // "12 ", and the color changes from 492 chars on (maxLength − 20).
                int len = s.length();
                wordCountText.setText((maxLength - len) + " ");
                if (len >= maxLength - 20) {
                    wordCountText.setTextColor(Color.parseColor("#f6a623"));
                } else {
                    wordCountText.setTextColor(Color.parseColor("#bbbcc8"));
                }
                // Moves the cursor to its current start, which collapses any selection after the
                // edits.
                contentEdit.setSelection(contentEdit.getSelectionStart());
                // Re-attaches the watcher only after all edits are done.
                contentEdit.addTextChangedListener(textWatcher);
            } catch (Exception e) {
                e.printStackTrace();
                wordCountText.setText("");
                contentEdit.removeTextChangedListener(textWatcher);
                contentEdit.addTextChangedListener(textWatcher);
            }
        }
    };

    /**
     * Finds every topic in the text and stores its offsets in topicStarts and topicEnds, which are
     * cleared first.
     */
    private void parseTopics(String text) {
        // A topic is "#" followed by one or more chars that aren't '#', '^' or whitespace, plus
        // one optional closing '#' or whitespace; in "hi #cat dog" it matches "#cat " at 3 to 8.
        Pattern topicPatter = Pattern.compile("#([^#^\\s]+)[#\\s]?");
        Matcher matcher = topicPatter.matcher(text);

        topicStarts.clear();
        topicEnds.clear();
        while (matcher.find()) {
            topicStart = matcher.start();
            topicEnd = matcher.end();
            topicStarts.add(topicStart);
            topicEnds.add(topicEnd);
        }
    }

    /**
     * Handles results only when resultCode is RESULT_OK; a cancelled picker leaves the draft as it
     * was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A returned video path replaces the current video and switches the screen to the
                // video preview.
                case 0: // 选择视频
                    if (null != data && data.hasExtra("video_path")) {
                        // 选择了视频
                        videoPath = data.getExtras().getString("video_path", null);
                        // The cover path falls back to "" here, unlike the argument readers, which
                        // fall back to null.
                        videoPic = data.getExtras().getString("video_pic", "");
                        setupVideoPlayback();
                    }
                    break;
                case 1: // 添加位置
                    showLocation();
                    break;
                // Inserts the chosen topic name plus a space at the cursor; the leading "#" is
                // already in the text, since typing it is what opened the picker.
                case 101: // 主题讨论
                    String topic = data.getStringExtra("result_topic_name");
                    SpannableString Spannable = new SpannableString(topic + " ");
                    contentEdit.getText().insert(contentEdit.getSelectionStart(), Spannable);

                    // The 200 ms delay gives the returning screen time to settle before the cursor
                    // is moved and the keyboard is asked to show.
                    contentEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentEdit.setSelection(contentEdit.getSelectionEnd());
                            KeyboardTool.showKeyboard(getActivity());
                        }
                    }, 200);
                    break;
                case 2: // 添加@好友
                    if (data != null) {
                        // 选中的人
                        ArrayList<String> ids = data.getStringArrayListExtra("at_ids");
                        ArrayList<String> names = data.getStringArrayListExtra("at_names");
                        // Uses the lists only when both are present, non-empty and the same
                        // length, so ids and names pair up by index.
                        if (ids != null && names != null &&
                                ids.size() > 0 && ids.size() == names.size()) {
                            for (int i = 0; i < ids.size(); i++) {
                                LogUtils.logDefault("动态@人==i:" + i + "==name:" + names.get(i) + "，id:"+ids.get(i));
                                // Keyed by display name, so picking two friends with the same name
                                // keeps only the last id.
                                atUsers.put(names.get(i), ids.get(i));
                            }
                            // 拼接输入框字符串
                            StringBuilder builder = new StringBuilder();
                            // The first name is appended without '@' and the others get one; names
                            // [Ann, Bo] append "Ann @Bo ".
                            for (int i = 0; i < names.size(); i++) {

                                if (i == 0) {
                                    // 第一个不添加@
                                    builder.append(names.get(i) + " ");
                                } else {
                                    builder.append("@" + names.get(i) + " ");
                                }
                            }
                            contentEdit.append(builder.toString());
                            // Puts the cursor at the end, after the appended names.
                            contentEdit.setSelection(contentEdit.length());
                            // 打开输入法
                            contentEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    KeyboardTool.showKeyboard(getActivity());
                                }
                            }, 200);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes clicks from the title bar buttons, the location row, the emoji toggle and the link
     * icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
                handleClose();
                break;
            case R.id.iv_right_btn:
                sendPost();
                break;
            case R.id.ll_location:
                // The flag tells a geocode still running in loadLocation not to overwrite the
                // place the user is about to pick.
                locationPicking = true;
                LocationFragment.launch(this, 1);
                break;
            case R.id.icon_feed_emoji:
                toggleEmojiKeyboard();
                // After the toggle, the icon shows the opposite input: the keyboard glyph while
                // the keyboard is up, the emoji glyph otherwise.
                if (keyboardShowing) {
                    emojiIcon.setImageResource(R.drawable.icon_add_feed_keyboard);
                } else {
                    emojiIcon.setImageResource(R.drawable.icon_add_feed_emoji);
                }
                break;
            case R.id.icon_feed_link:
                showLinkDialog();
                break;
        }
    }

    /**
     * 开始好友选择
     */
    private void openAtFriendSelect() {
        // Request code 2 brings the picked friends back to the case 2 branch of onActivityResult.
        Bundle bundle = new Bundle();
        bundle.putString("group_invite_from", "group_invite_from_feed_at");
        GroupMemberInviteFragment.showForResult(this, bundle, 2);
    }

    /**
     * Validates the draft, builds one NewFeedModel (video first, then link, then photos), stores
     * it, hands it to FeedSendManager and closes the screen after a short delay.
     */
    private void sendPost() {
        // Only the first successful send goes through; the flag is never reset while this fragment
        // exists.
        if (postSent) {
            return;
        }
        if (fromSource != null) {
            if (PhotoSelectFragment.class.getName().equals(fromSource)) {
                CommonHttpUtils.trackRegEvent(null, "tt", "success_album");
            } else if (TakePhotoFragment.class.getName().equals(fromSource)) {
                CommonHttpUtils.trackRegEvent(null, "tt", "success_photo");
            }
        }

        AdjustUtils.trackEvent(AdjustUtils.eventTokenG);
        String content = BluedCommonUtils.applyAtMentions(contentEdit.getText().toString(), atUsers);
        LogUtils.logDefault("动态@人 发送动态字符串："+content);
        // A post needs at least one of: mention-expanded text, a real photo (the list isn't just
        // the add tile), a share link or a video.
        if (!TextUtils.isEmpty(content) || photoList.size() != 1 ||
                !StringDealwith.isNullOrEmpty(shareLink) || !StringDealwith.isNullOrEmpty(videoPath)) {
            // More than five topic matches stop the send with a toast; postSent is still false
            // here, so the user can edit and try again.
            if (topicStarts != null && topicStarts.size() > 5) {
                AppMethods.showToast(getString(R.string.feed_topic_max_num));
                return;
            }
            NewFeedModel bean = new NewFeedModel();
            bean.setContent(content);
            bean.setLat(BluedPreferences.getLatitude());
            bean.setLng(BluedPreferences.getLongitude());
            bean.setLoadName(Long.valueOf(UserInfo.getInstance().getLoginResult().getUid()));
            PositionPOIModel positionPOIModel = LocationManager.getInstance().getSelectedPosition();
            // With no chosen place, the place coordinates are sent as the string "0", while the
            // device position comes from BluedPreferences.
            bean.location_lat = positionPOIModel != null ? (positionPOIModel.latitude + "") : "0";
            bean.location_lot = positionPOIModel != null ? (positionPOIModel.longitude + "") : "0";
            bean.location = locationText.getText().toString();

            StringBuffer buf = new StringBuffer();
            // Video takes priority over a link, and a link over photos, so only one kind of media
            // goes into the model.
            if (!StringDealwith.isNullOrEmpty(videoPath)) {
                bean.videoPath = videoPath;
                bean.localVideoPath = videoPath;
                bean.setState(1);
                bean.setTime(System.currentTimeMillis());
                bean.localPath = videoPic;
                bean.isVideo = 1;
            } else if (!StringDealwith.isNullOrEmpty(shareLink)) {
                // A tracking event is sent only for link posts.
                BuriedPointTool.getInstance().sendBuriedPoint("forward_flow", "sendpost[sharelink]>btn[send]>click");
                bean.is_url = 1;
                bean.setSize(1);
                bean.setExtras(shareLink);
            } else {
                bean.is_url = 0;
                // localPath takes the first entry's path; each non-empty path is added with a
                // trailing ';', so two photos give "a.jpg;b.jpg;".
                for (int i = 0; i < photoList.size(); i++) {
                    if (i == 0) {
                        bean.localPath = photoList.get(i).mImagePath;
                    }
                    if (!StringDealwith.isNullOrEmpty(photoList.get(i).mImagePath)) {
                        buf.append(photoList.get(i).mImagePath + ";");
                    }
                }
                bean.setPics(buf.toString());
                // Below nine entries, the list holds the add tile, so one is subtracted from the
                // count.
                if (photoList.size() < 9) {
                    bean.setSize(photoList.size() - 1);
                } else {
                    bean.setSize(photoList.size());
                }
            }
            bean.setState(1);
            bean.setTime(System.currentTimeMillis());
            // The flag is set before the insert and the send, so a tap during the 500 ms close
            // delay is ignored.
            postSent = true;
            // The model is stored before it is handed to FeedSendManager.
            NewFeedDao.getInstance().insert(bean);

            // With postType 1, the photo selection is cleared right away and the send gets false;
            // otherwise it gets true.
            if (postType == 1) {
                SelectPhotoManager.getInstance().clear();
                FeedSendManager.getInstance().send(bean, false);
            } else {
                FeedSendManager.getInstance().send(bean, true);
            }

            KeyboardTool.hideKeyboard(getActivity());
            // Runs only if the fragment is still attached; it clears the shared managers and
            // finishes, with the exit animation for non-link posts.
            postDelayedIfActive(new Runnable() {
                @Override
                public void run() {
                    clearManagers();
                    if (!StringDealwith.isNullOrEmpty(shareLink)) {
                        getActivity().finish();
                    } else {
                        getActivity().finish();
                        ActivityChangeAnimationUtils.applyExitAnimation(getActivity());
                    }
                }
            }, 500);
        } else {
            AppMethods.showToast(getString(R.string.send_feed_all_null));
        }
    }

    /**
     * Keeps the emoji container, the cursor and keyboardShowing in step with the keyboard state
     * that the base class reports.
     */
    @Override
    public void onKeyboardStateChanged(int state) {
        switch (state) {
            // In this case keyboardShowing becomes false; the emoji area is collapsed only when
            // the emoji panel itself isn't showing, so switching to emoji doesn't hide it.
            case -2:
                if (emojiLayout.getVisibility() != View.VISIBLE) {
                    emojiContainer.setVisibility(View.GONE);
                    contentEdit.setCursorVisible(false);
                }
                keyboardShowing = false;
                // Refreshes the nearby-places list once the layout has changed size.
                locationRecycler.getAdapter().notifyDataSetChanged();
                break;
            // In this case keyboardShowing becomes true: the container stays visible for the
            // keyboard, the emoji panel is hidden and the cursor is shown.
            case -3:
                emojiContainer.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.GONE);
                keyboardShowing = true;
                contentEdit.setCursorVisible(true);
                break;
        }
    }

    /**
     * Always consumes back: a loading link preview is cancelled first, otherwise the usual close
     * flow runs.
     */
    @Override
    public boolean onBackPressed2() {
        if (loadingDialog.isShowing()) {
            CommonMethod.closeDialog(loadingDialog);
            webView.stopLoading();
        } else {
            handleClose();
        }
        return true;
    }

    /**
     * Switches the screen to video mode by hiding the photo and link areas; with no path, nothing
     * changes.
     */
    private void setupVideoPlayback() {
        if (!StringDealwith.isNullOrEmpty(videoPath)) {
            videoView.setVisibility(View.VISIBLE);
            photosLayout.setVisibility(View.GONE);
            linkLayout.setVisibility(View.GONE);
            // Starting again on completion makes the preview loop.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });
            // Playback starts in onResume, which runs after this when the path comes from the
            // arguments.
            videoView.setVideoPath(videoPath);
        }
    }

    /**
     * Resets the shared photo, child photo and location singletons so the next compose screen
     * starts empty.
     */
    private void clearManagers() {
        SelectPhotoManager.getInstance().clear();
        ChildPhotoManager.getInstance().clear();
        LocationManager.getInstance().clear();
    }

    /**
     * Hides the keyboard, then closes at once when the draft is empty or postType is 1, and
     * otherwise asks before discarding.
     */
    private void handleClose() {
        KeyboardTool.hideKeyboard(getActivity());
        // Same emptiness test as sendPost, but on raw text: no text, only the add tile, no link
        // and no video.
        if (TextUtils.isEmpty(contentEdit.getText().toString()) &&
                photoList.size() == 1 && StringDealwith.isNullOrEmpty(shareLink) && StringDealwith.isNullOrEmpty(videoPath)
                || postType == 1) {
            postDelayedIfActive(new Runnable() {
                @Override
                public void run() {
                    clearManagers();
                    getActivity().finish();
                }
            }, 500);
        } else {
            // One button's listener does nothing, so the dialog just closes and editing continues;
            // the other clears the managers and finishes after 500 ms.
            CommonAlertDialog.showDialog(getActivity(), null, getResources().getString(R.string.hint),
                    getResources().getString(R.string.news_feed_send_confirm),
                    getResources().getString(R.string.give_up),
                    getResources().getString(R.string.continue_edit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postDelayedIfActive(new Runnable() {
                                @Override
                                public void run() {
                                    clearManagers();
                                    getActivity().finish();
                                }
                            }, 500);
                        }
                    }, null, true);
        }
    }

    private String shareLink;
    private WebView webView;
    /**
     * Builds a fixed-size dialog for entering a link; a web address becomes a preview card only
     * when no video or photo is attached, and in every other case the text is appended to the
     * post.
     */
    private void showLinkDialog() {
        // The content view is set after show(), and this window is what the findViewById calls
        // below search.
        final Dialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        dialog.show();
        window.setContentView(R.layout.dialog_add_feed_link);
        final EditText text = (EditText) window.findViewById(R.id.et_link);
        window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView saveView = (TextView) window.findViewById(R.id.tv_save);
        // Save is enabled only while the field has text.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    saveView.setEnabled(true);
                } else {
                    saveView.setEnabled(false);
                }
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = text.getText().toString();
                // With a video or selected photos, a link can't replace the media, so it goes in
                // as plain text.
                if (StringDealwith.isNullOrEmpty(videoPath) && SelectPhotoManager.getInstance().getSize() <= 0) {
                    if (value.startsWith("http")) {
                        loadLinkUrl(value);
                    } else {
                        contentEdit.append(" " + value);
                    }
                } else {
                    contentEdit.append(" " + value);
                }
                dialog.dismiss();
            }
        });
        lp.width = DensityUtils.dip2px(getActivity(), 280f);
        lp.height = DensityUtils.dip2px(getActivity(), 170f);
        window.setAttributes(lp);
        // AlertDialog windows are not focusable for input by default; clearing these flags lets
        // the EditText bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Object exposed to page script as "android"; the injected share-info script calls shareTo
     * with the page details.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void shareTo(final String url, String title, String description, String thumbnail) {
            // Script callbacks don't come on the main thread, so the view update is posted back,
            // and only if the fragment is still active.
            postIfActive(new Runnable() {
                @Override
                public void run() {
                    shareLink = url;
                    showLinkPreview(url);
                }
            });
        }
    }

    /**
     * Loads the address in the hidden web view; the client shows the loading dialog and then
     * either falls back to plain text or injects the share-info script.
     */
    private void loadLinkUrl(String linkUrl) {
        webView.loadUrl(linkUrl);
        webView.setWebViewClient(new WebViewClient() {
            // One client is created per load, so the error flag starts false for each new link.
            boolean hasError = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading dialog also tells onBackPressed2 that a preview is in progress.
                CommonMethod.showDialog(loadingDialog);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // If back already closed the dialog, the finished page is ignored.
                if (loadingDialog.isShowing()) {
                    CommonMethod.closeDialog(loadingDialog);

                    // A network or HTTP error appends the typed address as text and shows a
                    // network error toast.
                    if (hasError) {
                        contentEdit.append(" " + url);
                        AppMethods.showToast(AppInfo.getAppContext().getResources().getString(R.string.common_net_error));
                    } else {
                        String domain = "about:blank";
                        try {
                            // The domain stays "about:blank" when the address can't be parsed as a
                            // URL.
                            domain = (new URL(url)).getHost();
                        } catch (Exception e) {
                        }

                        // Defines the share-info function from a string resource first, then calls
                        // it with the address and domain in a second load.
                        String jsText = getActivity().getString(R.string.web_js_get_share_info);
                        webView.loadUrl("javascript:" + jsText);
                        // Quoted, then URL-encoded because the web view decodes a javascript: address.
                        webView.loadUrl("javascript:getShareInfoFunction(" + Uri.encode(JSONObject.quote(url)) + "," + Uri.encode(JSONObject.quote(domain)) + ",\'null\',\'null\',\' \')");
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                hasError = true;
            }
        });
    }

    // 定位相关
    private boolean locationPicking = false;

    /**
     * Shows the stored place when more than one is already known; otherwise geocodes the saved
     * address in the background and then fetches nearby places.
     */
    public void loadLocation() {
        if (LocationManager.getInstance().getPositionCount() > 1) {
            // 定位过了
            showLocation();
        } else {
            locationPicking = false;
            // Geocoding is a network call, so it runs on the thread pool rather than the main
            // thread.
            ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("getLocation") {

                @Override
                public void run() {
                    super.run();

                    PositionPOIModel model = MapsApiUtils.geocodeAddress(BluedPreferences.getLocationAddress());
                    // The flag is checked both here and again on the main thread, so a place the
                    // user picks in the meantime is never overwritten.
                    if (!locationPicking) {
                        if (model != null && !StringDealwith.isNullOrEmpty(model.name)) {
                            LocationManager.getInstance().setCurrentPosition(model);
                        }
                        // 加载附近的位置
                        postIfActive(new Runnable() {
                            @Override
                            public void run() {
                                if (!locationPicking) {
                                    fetchNearbyPlaces();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Asks for places near the stored coordinates, passing the saved next-page token, and adds
     * each result to LocationManager.
     */
    private void fetchNearbyPlaces() {
        // A stored coordinate that can't be parsed becomes 0.0.
        CommonHttpUtils.getNearbyPlaces(getActivity(), StringDealwith.parseDoubleOrDefault(BluedPreferences.getLatitude(), 0.0), StringDealwith.parseDoubleOrDefault(BluedPreferences.getLongitude(), 0.0),
                null, LocationManager.getInstance().getNextPageToken(), new StringHttpResponseHandler(true) {
                    @Override
                    public void onSuccess(String response) {
                        parseResponse(response);
                    }

                    @Override
                    public void onFailure(Throwable error, int content, String responseBody) {
                        handleFailure(error, content, responseBody);
                    }

                    public void parseResponse(String content) {
                        if (content != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                // The list is shown only when "results" has entries; each entry is
                                // read from "geometry.location", "vicinity" and "name".
                                JSONArray jsonArray = jsonObject.getJSONArray("results");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    locationListLayout.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            JSONObject geometryObject = (JSONObject) jsonArray.get(i);
                                            JSONObject jsonObjectNew = (JSONObject) geometryObject.get("geometry");
                                            if (jsonObjectNew != null) {
                                                JSONObject jsonOle = (JSONObject) jsonObjectNew.get("location");
                                                if (jsonOle != null) {
                                                    PositionPOIModel positionPOIModel = new PositionPOIModel();
                                                    // The casts expect both coordinates to be parsed as
                                                    // Double.
                                                    positionPOIModel.latitude = (Double) jsonOle.get("lat");
                                                    positionPOIModel.longitude = (Double) jsonOle.get("lng");
                                                    positionPOIModel.address = ((JSONObject) jsonArray.get(i)).getString("vicinity");
                                                    positionPOIModel.name = ((JSONObject) jsonArray.get(i)).getString("name");
                                                    // When the name and the vicinity are the same, city
                                                    // is left blank; otherwise the current position's
                                                    // city is used, or "" if there is none.
                                                    if (positionPOIModel.name.equals(positionPOIModel.address)) {
                                                        positionPOIModel.city = "";
                                                    } else {
                                                        if (LocationManager.getInstance().getCurrentPosition() != null) {
                                                            positionPOIModel.city = LocationManager.getInstance().getCurrentPosition().city;
                                                        } else {
                                                            positionPOIModel.city = "";
                                                        }
                                                    }
                                                    LocationManager.getInstance().addPosition(positionPOIModel);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // A bad entry is skipped, and the rest of the list is
                                            // still read.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Saves the token for the next page, or "" when the response has
                                // none.
                                if (jsonObject.has("next_page_token")) {//保存下一页 token
                                    LocationManager.getInstance().setNextPageToken(jsonObject.getString("next_page_token"));
                                } else {
                                    LocationManager.getInstance().setNextPageToken("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    public void handleFailure(Throwable error, int content, String responseBody) {
                        super.onFailure(error, content, responseBody);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The list is refreshed on both success and failure.
                        locationRecycler.getAdapter().notifyDataSetChanged();
                    }
                }, null);
    }

    /**
     * With a chosen place, the list is hidden and the label shows "city·name", or the city alone
     * when the two match, or the name when the city is blank; "Paris" with "Louvre" gives
     * "Paris·Louvre".
     */
    private void showLocation() {
        PositionPOIModel cPositionPOIModel = LocationManager.getInstance().getSelectedPosition();
        if (cPositionPOIModel != null) {
            locationListLayout.setVisibility(View.GONE);
            String location = "";
            if (!StringDealwith.isNullOrEmpty(cPositionPOIModel.city)) {
                // 如果城市和名字一样，只显示城市
                if (cPositionPOIModel.city.equals(cPositionPOIModel.name)) {
                    location = cPositionPOIModel.city;
                } else {
                    location = cPositionPOIModel.city + "·" + cPositionPOIModel.name;
                }
            } else if (!StringDealwith.isNullOrEmpty(cPositionPOIModel.name)) {
                location = cPositionPOIModel.name;
            }
            if (!TextUtils.isEmpty(location)) {
                locationText.setText(location);
            } else {
                locationText.setText("");
            }
        } else {
            // With no chosen place, the label is cleared and the list is shown again if any nearby
            // places are loaded.
            locationText.setText("");
            if (LocationManager.getInstance().getPositions().size() > 0) {
                locationListLayout.setVisibility(View.VISIBLE);
                locationRecycler.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
