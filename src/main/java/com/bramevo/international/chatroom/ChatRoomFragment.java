/*
 * Runs the chat room screen. It shows the current room's message list, a text, emoji and GIF input
 * bar, two overlay panels (room selection and invite history) and a rotating invite tip. Message
 * lists come from ChatManager through a listener registered for the current room id.
 * ChatRoomManager strips blocked senders from them, and they replace the adapter's items. The
 * scroll state then decides whether the list follows new messages or shows a floating preview.
 * Outgoing text and GIFs are built into ChattingModel objects and handed to ChatHelperV4. Android
 * calls onCreateView before onActivityCreated, which matters here because the observers and guide
 * popup set up there use views looked up in onCreateView. onDestroy removes the listeners and
 * dismisses dialogs and popups.
 */
package com.bramevo.international.chatroom;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.listener.LoadListener;
import com.bramevo.android.chat.listener.MsgContentListener;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.chat.utils.ChatHelper;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.chatroom.model.ChatRoomInfo;
import com.bramevo.international.customview.HoleRelativeLayout;
import com.bramevo.international.customview.emoji.manager.Emoji;
import com.bramevo.international.customview.emoji.view.EmojiEditText;
import com.bramevo.international.customview.emoji.view.EmojiKeyboardLayout;
import com.bramevo.international.ui.group.GroupMembersListFragment;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.controller.tools.IMV4Method;
import com.bramevo.international.ui.msg.controller.tools.MsgCommonUtils;
import com.bramevo.international.ui.msg.customview.GifPopwindow;
import com.bramevo.international.ui.msg.customview.NewFuncPopwindow;
import com.bramevo.international.ui.msg.model.Gif;
import com.bramevo.international.ui.msg.model.MsgGifModel;
import com.bramevo.international.utils.AdjustUtils;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.GrowingIOHelper;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LocalBrocastUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ReceiverAction;
import com.bramevo.international.view.TransparentDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the chat room UI on KeyBoardFragment, whose initEmojiKeyboard links the emoji panel, the
 * keyboard-listening layout and the edit text. Clicks on the title, bell, back, emoticon, send and
 * floating-message views all go through onClick.
 */
public class ChatRoomFragment extends KeyBoardFragment implements View.OnClickListener {

    private int currentRoomId;
    private View rootView;
    private TextView titleText;
    private ImageView titleArrow;
    private ImageView backRedDot;
    private ImageView rightRedDot;
    private ImageView gifDot;
    private TextView sendButton;
    private KeyboardListenLinearLayout keyboardListenLayout;
    private RenrenPullToRefreshListView pullToRefreshListView;

    /**
     * Shows the fragment in a TerminalActivity only when ChatRoomManager already holds a current
     * room; otherwise the call does nothing, so callers must set the room first.
     */
    public static void open(Context context) {
        if (ChatRoomManager.getInstance().getCurrentChatRoom() != null) {
            TerminalActivity.showFragment(context, ChatRoomFragment.class, null);
        }
    }

    private ListView messageListView;
    private RenrenPullToRefreshListView.OnPullDownListener pullDownListener;
    private EmojiKeyboardLayout emojiKeyboard;
    private EmojiEditText inputEditText;
    private FrameLayout contentLayout;
    private FrameLayout messageContentLayout;
    private View floatingMessageView;
    private ChatRoomMessageAdapter messageAdapter;

    private ChatRoomSelect roomSelect;
    private InviteHistory inviteHistory;
    private InviteTipDisplay inviteTipDisplay;

    /**
     * Timestamp of the last message handled by onNewMessages. Starting at 0 makes the first
     * delivered batch count as new. A later delivery whose last message is not newer than this
     * does not scroll or show the floating preview again.
     */
    private long lastMessageTimestamp = 0;

    /**
     * Receives message lists from ChatManager and reposts them to the UI handler, so the adapter
     * and list views are changed from that handler's thread.
     */
    private MsgContentListener msgContentListener = new MsgContentListener() {
        @Override
        public void onMsgDataChanged(final List<ChattingModel> messages) {
            AppInfo.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    onNewMessages(messages);
                }
            });
        }
    };

    /**
     * Skips the title update while the room selection panel is open, because the title then shows
     * the choose-room prompt. updateTitle(false) restores the room info once the panel closes.
     */
    private ChatRoomManager.IChatRoomInfoListener chatRoomInfoListener = new ChatRoomManager.IChatRoomInfoListener() {
        @Override
        public void onChatRoomInfoChanged(ChatRoomInfo roomInfo) {
            if (roomSelect == null || !roomSelect.isShown()) {
                showRoomInfo(roomInfo);
            }
        }
    };

    private ChatRoomManager.IInvitePushListener invitePushListener = new ChatRoomManager.IInvitePushListener() {
        @Override
        public void onInvitePush() {
            showInviteTip();
        }
    };

    /**
     * Shared by both panels. While one is shown the invite tip is stopped, and when one hides the
     * tip is restarted; showInviteTip itself checks that the other panel is also hidden. Only
     * ChatRoomSelect also changes the title text and arrow.
     */
    private ChatRoomSubViewBase.IShowStateListener showStateListener = new ChatRoomSubViewBase.IShowStateListener() {
        @Override
        public void onShowStateChanged(ChatRoomSubViewBase view, boolean isShow) {
            if (view != null) {
                if (isShow) {
                    hideInviteTip();
                } else {
                    showInviteTip();
                }
                if (view instanceof ChatRoomSelect) {
                    updateTitle(isShow);
                }
            }
        }
    };

    private boolean inputReset = false;

    public ActivityFragmentActive fragmentActive = new ActivityFragmentActive(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AdjustUtils.trackEvent(AdjustUtils.eventTokenChatRoom);
        // Starts with the soft keyboard hidden and lets the window resize when it opens, so the
        // input bar stays above it; hideKeyboard and onBackPressed2 restore this same mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The views and panels are built only on the first call and reused afterwards, while the
        // room lookup and listener registration below run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat_room, container, false);
            initViews();

            initKeyboardLayout(emojiKeyboard, keyboardListenLayout, inputEditText);

            // Both panels overlay contentLayout, while the invite tip lives inside the message
            // area; only the two panels report show-state changes to showStateListener.
            roomSelect = new ChatRoomSelect(ChatRoomFragment.this, inflater, contentLayout);
            inviteHistory = new InviteHistory(ChatRoomFragment.this, inflater, contentLayout);
            inviteTipDisplay = new InviteTipDisplay(ChatRoomFragment.this, inflater, messageContentLayout);
            roomSelect.addStateListener(showStateListener);
            inviteHistory.addStateListener(showStateListener);
        }
        ChatRoomInfo roomInfo = ChatRoomManager.getInstance().getCurrentChatRoom();
        if (roomInfo != null) {
            showRoomInfo(roomInfo);
            // Registers with session type 7 and the room id. switchRoom and onDestroy unregister
            // with the same pair, so these values must stay in step or the listener remains
            // attached to the old room.
            ChatManager.getInstance().registerMsgContentListener((short) 7, roomInfo.cid, msgContentListener);
            ChatRoomManager.getInstance().addChatRoomInfoListener(chatRoomInfoListener);
            ChatRoomManager.getInstance().addInvitePushListener(invitePushListener);
            // Passing true makes onLoadDone scroll to the bottom once the first page has loaded.
            loadMessageHistory(true);
            GrowingIOHelper.setChatRoomVariable(ChatRoomFragment.this, roomInfo.cid + "");
        } else {
            // Without a current room there is nothing to show, so the host activity is finished at
            // once.
            exitRoom();
        }
        return rootView;
    }

    /**
     * Upper bound on input length as measured by CommonMethod.getTextLength; the text watcher in
     * initViews trims anything beyond it.
     */
    private int maxInputLength = 256;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First-run guide overlay; onDestroy cancels it if it is still showing.
        if (BluedPreferences.shouldShowChatRoomGuide()) {
            transparentDialog = new TransparentDialog(getActivity());
            transparentDialog.show();
            VdsAgent.showDialog((Dialog) transparentDialog);
        }
        // These observers are bound to the fragment's lifecycle through observe(this, ...).
        // gifLongClickAction toggles the preview popup, gifSendAction posts a GIF message, and
        // hideAction forwards its flag to the emoji keyboard.
        LiveEventBus.get().with(ReceiverAction.gifLongClickAction, Gif.class).observe(this, new Observer<Gif>() {
            @Override
            public void onChanged(@Nullable Gif gif) {
                showGifPreview(gif);
            }
        });
        LiveEventBus.get().with(ReceiverAction.gifSendAction, Gif.class).observe(this, new Observer<Gif>() {
            @Override
            public void onChanged(@Nullable Gif gif) {
                sendGif(gif);
            }
        });
        LiveEventBus.get().with(ReceiverAction.hideAction, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                emojiKeyboard.setHidden(aBoolean);
            }
        });

        // The GIF red dot and the sticker guide popup appear only while the guide preference is
        // set; setShowGifGuide(false) below clears it, so they appear on one visit only.
        if (!BluedPreferences.shouldShowGifGuide()) {
            gifDot.setVisibility(View.GONE);
        } else {
            gifDot.setVisibility(View.VISIBLE);
            ///引导
            postDelayedIfActive(new Runnable() {
                @Override
                public void run() {
                    SpannableString spanText = new SpannableString("We've got stickers now!");
                    // Characters 10 to 18 of the message, the word "stickers", are drawn in the
                    // accent color, so changing the text means changing these offsets too.
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_E030E3)),
                            10, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newFuncPopwindow = new NewFuncPopwindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT,
                            spanText);
                    int[] location = new int[2];
                    emoticonButton.getLocationInWindow(location);
                    // The highlight hole is a circle inset from the emoticon button: 5 dp in from
                    // its left, 4 dp down from its top, and 10 dp narrower than the button, with
                    // height equal to width. For example, at 2 px per dp a 60 px wide button at
                    // (100, 1800) gives left 110, top 1808, and width and height 40.
                    HoleRelativeLayout.RoundRect rect = new HoleRelativeLayout.RoundRect();
                    rect.left = location[0] + DensityUtils.dip2px(getActivity(), 5.0F);
                    rect.top = location[1] + DensityUtils.dip2px(getActivity(), 4.0F);
                    rect.width = emoticonButton.getWidth() - DensityUtils.dip2px(getActivity(), 10.0F);
                    rect.height = rect.width;
                    rect.isCircle = true;
                    newFuncPopwindow.setRoundRect(rect);
                    newFuncPopwindow.showAnchoredTo(rootView, location[0], location[1], gifDot);
                    BluedPreferences.setShowGifGuide(false);
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showInviteTip();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideInviteTip();
    }

    @Override
    public void onKeyboardStateChanged(int hideStype) {
        // Only state -3 triggers a scroll. The scroll is posted to the UI handler so it runs after
        // the current callback returns rather than during it.
        if (-3 == hideStype) {
            try {
                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // 初始化视图
    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_chat_room_fragment_title);
        titleArrow = (ImageView) rootView.findViewById(R.id.iv_chat_room_fragment_title_arrow);
        backRedDot = (ImageView) rootView.findViewById(R.id.iv_chat_room_fragment_title_back_red_dot);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_chat_room_fragment_content);
        messageContentLayout = (FrameLayout) rootView.findViewById(R.id.fl_chat_room_fragment_message_content);
        keyboardListenLayout = (KeyboardListenLinearLayout) rootView.findViewById(R.id.kll_chat_room_fragment_keyboard_listen);
        pullToRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.rprlv_chat_room_fragment_message_list);
        emojiKeyboard = (EmojiKeyboardLayout) rootView.findViewById(R.id.ekl_chat_room_fragment_emoticon_keyboard);
        inputEditText = (EmojiEditText) rootView.findViewById(R.id.et_chat_room_fragment_input);
        floatingMessageView = rootView.findViewById(R.id.inc_chat_room_fragment_float_message);
        rightRedDot = (ImageView) rootView.findViewById(R.id.iv_chat_room_fragment_title_right_red_dot);
        gifDot = (ImageView) rootView.findViewById(R.id.iv_gif_dot);
        inputEditText.requestFocus();
        emojiKeyboard.setFragmentManager(getChildFragmentManager());
        // Emoji taps insert the character at the cursor position. The delete key is simulated as a
        // KEYCODE_DEL key-down so the edit text handles it the same way as a real delete key.
        emojiKeyboard.setEmojiCallback(new EmojiKeyboardLayout.EmojiCallback() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                SpannableString spannableString = new SpannableString(emoji.getUnicode());
                inputEditText.getText().insert(inputEditText.getSelectionStart(), spannableString);
            }

            @Override
            public void onDeleteClick() {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
            }
        });
        // Switches the send button between its gray and active backgrounds by whether the text is
        // empty, and trims text that is longer than maxInputLength.
        inputEditText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogUtils.errorTagged("emojiEditText", "beforeTextChanged s = " + s);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.errorTagged("emojiEditText", "onTextChanged s = " + s);
            }

            public void afterTextChanged(Editable s) {
                LogUtils.errorTagged("emojiEditText", "afterTextChanged s = " + s);

                if (TextUtils.isEmpty(s)) {
                    sendButton.setBackgroundResource(R.drawable.chat_room_blue_btn_bg_gray);
                } else {
                    sendButton.setBackgroundResource(R.drawable.chat_room_blue_btn_bg);
                    inputReset = false;
                    try {
                        // The watcher is removed before editing s and added back afterwards,
                        // because the delete calls below would otherwise fire afterTextChanged
                        // again from inside itself.
                        inputEditText.removeTextChangedListener(this);
                        selectionStart = inputEditText.getSelectionStart();
                        selectionEnd = inputEditText.getSelectionEnd();
                        // A cursor at 0, as after setText, is treated as being at the end, so
                        // trimming removes characters from the end rather than before position 0.
                        if (selectionStart == 0 || selectionEnd == 0) {
                            selectionStart = s.length();
                            selectionEnd = s.length();
                        }
                        // 超出长度限制时从光标前逐个删除
                        while (CommonMethod.getTextLength(s) > maxInputLength) {
                            // Each pass deletes the character just before the cursor and moves
                            // both selection ends left by one. Example, if each character counts
                            // as one unit: 258 characters with the cursor at 258 delete index 257,
                            // then index 256, and stop at 256 with the cursor at 256.
                            s.delete(selectionStart - 1, selectionEnd);
                            selectionStart--;
                            selectionEnd--;
                        }
                        inputEditText.setSelection(selectionStart);
                        inputEditText.addTextChangedListener(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        inputEditText.removeTextChangedListener(this);
                        inputEditText.addTextChangedListener(this);
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        initMessageList();

        emoticonButton = (ImageView) rootView.findViewById(R.id.iv_chat_room_fragment_emoticon);
        rootView.findViewById(R.id.ll_chat_room_fragment_title).setOnClickListener(this);
        rootView.findViewById(R.id.ift_chat_room_fragment_title_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_chat_room_fragment_title_bell).setOnClickListener(this);
        emoticonButton.setOnClickListener(this);
        sendButton = (TextView) rootView.findViewById(R.id.tv_chat_room_fragment_send);
        sendButton.setOnClickListener(this);
        floatingMessageView.setOnClickListener(this);

        registerBroadcastReceiver();
    }

    private LocalBrocastUtils localBroadcast;
    private TransparentDialog transparentDialog;
    private ImageView emoticonButton;
    private NewFuncPopwindow newFuncPopwindow;
    private GifPopwindow gifPopwindow;

    /**
     * Listens for the local showDotAction broadcast and shows or hides the bell's red dot from its
     * boolean extra, which defaults to shown when the extra is missing; onDestroy unregisters it.
     */
    private void registerBroadcastReceiver() {
        localBroadcast = new LocalBrocastUtils(getActivity());
        localBroadcast.register(new LocalBrocastUtils.BrocastListener() {
            @Override
            public void onReceive2(Context context, Intent intent) {
                if (intent != null) {
                    boolean show = intent.getBooleanExtra(ReceiverAction.dotShowExtra, true);
                    setTitleRedDotVisible(show);
                }
            }
        }, ReceiverAction.showDotAction);
    }

    /**
     * Passes the emoji keyboard as the root view argument of KeyBoardFragment.initEmojiKeyboard.
     */
    private void initKeyboardLayout(View rootView, KeyboardListenLinearLayout keyboardLayout, EditText editText) {
        super.initEmojiKeyboard(rootView, keyboardLayout, editText);
    }

    // 显示群信息。
    private void showRoomInfo(ChatRoomInfo roomInfo) {
        // Also records the id in currentRoomId. The title is the room name followed by
        // roomInfo.number, formatted by ChatRoomEditionHelper, in parentheses; for example, the
        // name "Lobby" gives "Lobby (" + formatted number + ")". A null room leaves the title
        // unchanged.
        if (roomInfo != null) {
            currentRoomId = roomInfo.cid;
            String rn = roomInfo.name + " (" + ChatRoomEditionHelper.formatUnreadCount(roomInfo.number) + ")";
            titleText.setText(rn);
        }
    }

    /**
     * Decides whether new messages pull the list down, through followLatest. Flinging or dragging
     * turns following off, and a fling also closes the keyboards. When scrolling stops, following
     * turns back on only if the last visible position is the last item. For example, lp 49 with a
     * count of 50 gives 50 >= 50, and the floating preview is then hidden.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                hideKeyboard();
                followLatest = false;
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (messageListView != null) {
                    int lp = messageListView.getLastVisiblePosition();
                    int tc = messageListView.getCount();
                    LogUtils.logObjects("ChatRoomFragment", "list ssc, lp: ", lp, " tc: ", tc);
                    if (lp + 1 >= tc) {
                        followLatest = true;
                        hideFloatingMessage();
                    } else {
                        followLatest = false;
                    }
                }
            } else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                followLatest = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private void initMessageList() {
        // Pull-down calls loadMessageHistory(false), which ends the refresh animation without
        // jumping to the bottom. The load-more callback does nothing.
        pullToRefreshListView.setRefreshEnabled(true);
        pullToRefreshListView.resetRefreshState();
        pullDownListener = new RenrenPullToRefreshListView.OnPullDownListener() {

            @Override
            public void onRefresh() {
                loadMessageHistory(false);
            }

            @Override
            public void onLoadMore() {

            }
        };
        pullToRefreshListView.setOnPullDownListener(pullDownListener);
        pullToRefreshListView.setOnScrollListener(scrollListener);
        messageListView = pullToRefreshListView.getRefreshableView();

        // The adapter starts empty and is filled by onNewMessages whenever ChatManager delivers
        // the room's messages.
        messageAdapter = new ChatRoomMessageAdapter(ChatRoomFragment.this, new ArrayList<ChattingModel>());
        messageListView.setAdapter(messageAdapter);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent, then dispatches on the view id.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (R.id.iv_chat_room_fragment_emoticon == id) {
            toggleEmojiKeyboard();
        } else if (R.id.ift_chat_room_fragment_title_back == id) {
            exitRoom();
        } else if (R.id.tv_chat_room_fragment_send == id) {
            sendTextMessage();
        } else if (R.id.ll_chat_room_fragment_title == id) {
            toggleSelectPanel();
        } else if (R.id.iv_chat_room_fragment_title_bell == id) {
            // Tapping the bell clears its red dot before toggling the invite panel.
            setTitleRedDotVisible(false);
            toggleInvitePanel();
        } else if (R.id.inc_chat_room_fragment_float_message == id) {
            // scrollToBottom also sets followLatest back to true, so later messages keep the list
            // at the bottom.
            scrollToBottom();
            hideFloatingMessage();
        }
    }

    private void setTitleRedDotVisible(boolean visible) {
        rightRedDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onBackPressed2() {
        // Back closes things in a fixed order: first the emoji panel, then whichever panel
        // consumes the press, and only after that the room itself. roomSelect is asked first, and
        // the || means inviteHistory is not asked when roomSelect handles the press.
        if (emojiKeyboard.getVisibility() == View.VISIBLE) {
            emojiKeyboard.setVisibility(View.GONE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return true;
        } else if (roomSelect.dispatchBackPressed() || inviteHistory.dispatchBackPressed()) {
            // 交给 View 去处理了。
            return true;
        } else {
            exitRoom();
            return super.onBackPressed2();
        }
    }

    /**
     * The two panels exclude each other: opening one first hides the other, and the keyboards are
     * closed on every toggle.
     */
    private void toggleSelectPanel() {
        if (roomSelect != null) {
            hideKeyboard();
            if (roomSelect.isShown()) {
                roomSelect.setShown(false);
            } else {
                hideInvitePanel();
                roomSelect.setShown(true);
            }
        }
    }

    private void hideSelectPanel() {
        if (roomSelect.isShown()) {
            roomSelect.setShown(false);
        }
    }

    private void toggleInvitePanel() {
        hideKeyboard();
        if (inviteHistory.isShown()) {
            inviteHistory.setShown(false);
        } else {
            hideSelectPanel();
            inviteHistory.setShown(true);
        }
    }

    private void hideInvitePanel() {
        if (inviteHistory.isShown()) {
            inviteHistory.setShown(false);
        }
    }

    /**
     * Called through showStateListener when room selection opens or closes. While it is open the
     * title shows the choose-room prompt with an up arrow; when it closes, the current room's
     * title returns with a down arrow.
     */
    public void updateTitle(boolean isShown) {
        if (isShown) {
            titleText.setText(getResources().getString(R.string.chat_room_choose_chat_room_title));
        } else {
            showRoomInfo(ChatRoomManager.getInstance().getCurrentChatRoom());
        }
        titleArrow.setImageResource(isShown ? R.drawable.chat_room_arrow_up : R.drawable.chat_room_arrow_down);
    }

    /**
     * Does nothing when the chosen room is already current. Otherwise it clears invites, blocked
     * units and the list, then moves the message listener from the old room id to the new one. The
     * current room is set before loadMessageHistory because that method reads the room from
     * ChatRoomManager, not from an argument.
     */
    public void switchRoom(ChatRoomInfo roomInfo) {
        if (roomInfo != null) {
            ChatRoomInfo preRoomInfo = ChatRoomManager.getInstance().getCurrentChatRoom();
            if (preRoomInfo.cid != roomInfo.cid) {
                ChatRoomManager.getInstance().getReceivedInvites().clear();
                ChatRoomManager.getInstance().clearBlockedUnits();
                messageAdapter.setItems(new ArrayList<ChattingModel>());
                ChatManager.getInstance().switchRoomChat(roomInfo.cid);
                ChatManager.getInstance().unregisterMsgContentListener((short) 7, preRoomInfo.cid, msgContentListener);
                ChatManager.getInstance().registerMsgContentListener((short) 7, roomInfo.cid, msgContentListener);
                ChatRoomManager.getInstance().setCurrentChatRoom(roomInfo);
                loadMessageHistory(true);
                showRoomInfo(roomInfo);
                setTitleRedDotVisible(false);
            }
        }
    }

    /**
     * The dialog is shown only while the activity is alive; isDestroyed exists only from API 17,
     * so older devices rely on isFinishing alone. Both panels are closed first. The invite tip is
     * paused while the dialog is up and restarted when the dialog is dismissed.
     */
    public void showPrivateChatInvite(ChattingModel chattingModel) {
        if (chattingModel != null) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
                hideInvitePanel();
                hideSelectPanel();
                PrivateChatInviteDialog privateChatInviteDialog = new PrivateChatInviteDialog(ChatRoomFragment.this);
                privateChatInviteDialog.setChattingModel(chattingModel);
                privateChatInviteDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        hideInviteTip();
                    }
                });
                privateChatInviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showInviteTip();
                    }
                });
                privateChatInviteDialog.show();
            }
        }
    }

    /**
     * Maps nickname to user id for mentions typed into the draft. An id already present is not
     * added again, so the first nickname stored for a user is kept. sendMessage passes this map to
     * BluedCommonUtils.applyAtMentions.
     */
    public Map<String, String> atUserMap = new HashMap<String, String>();

    public void insertAtMention(ChattingModel chattingModel) {
        StringBuilder at = new StringBuilder().append(inputEditText.getText().toString());
        String nickName = chattingModel.fromNickName;
        String atUid = String.valueOf(chattingModel.fromId);

        if (!atUserMap.containsValue(atUid)) {
            atUserMap.put(nickName, atUid);
        }

        at.append("@" + nickName + " ");

        LogUtils.logDefault("@替换 @群成员 昵称、uid：" + nickName + "，atUid：" + atUid);
        MsgCommonUtils.applyMentionSpansWithNicknames(getActivity(),
                inputEditText,
                15,
                ContextCompat.getColor(getActivity(), R.color.black),
                at.toString(),
                atUserMap);
    }

    public void showBackRedDot() {
        backRedDot.setVisibility(View.VISIBLE);
    }

    /**
     * Re-applies the block list to the items already shown and hands the same list back to the
     * adapter so it redraws.
     */
    public void refreshMessages() {
        if (messageAdapter != null) {
            List<ChattingModel> current = messageAdapter.getItems();
            ChatRoomManager.getInstance().removeBlockedMessages(current);
            messageAdapter.setItems(current);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the room that is current at destroy time; switchRoom keeps this equal
        // to the room the listener was last registered for.
        ChatRoomInfo currentRoom = ChatRoomManager.getInstance().getCurrentChatRoom();
        if (currentRoom != null) {
            ChatManager.getInstance().unregisterMsgContentListener((short) 7, currentRoom.cid, msgContentListener);
        }
        ChatRoomManager.getInstance().removeChatRoomInfoListener(chatRoomInfoListener);
        ChatRoomManager.getInstance().removeInvitePushListener(invitePushListener);
        if (roomSelect != null) {
            roomSelect.removeStateListener(showStateListener);
        }
        if (inviteHistory != null) {
            inviteHistory.removeStateListener(showStateListener);
        }
        if (localBroadcast != null) {
            localBroadcast.unregister();
        }
        if (transparentDialog != null) {
            transparentDialog.cancel();
            transparentDialog = null;
        }
        if (messageAdapter != null) {
            messageAdapter.release();
        }
        if (newFuncPopwindow != null) {
            newFuncPopwindow.dismiss();
            newFuncPopwindow = null;
        }
        if (gifPopwindow != null) {
            gifPopwindow.dismiss();
            gifPopwindow = null;
        }
    }

    /**
     * Asks ChatManager to load 20 messages of the current room. The load callback carries no
     * messages; the list itself is filled through msgContentListener. Both outcomes are posted to
     * the UI handler: success ends the refresh animation and, when after is true, scrolls to the
     * bottom, while failure ends the animation and shows an error toast.
     */
    private void loadMessageHistory(final boolean after) {
        ChatRoomInfo chatRoom = ChatRoomManager.getInstance().getCurrentChatRoom();
        if (chatRoom != null) {
            ChatManager.getInstance().loadSessionMsgList((short) 7, chatRoom.cid,
                    20,
                    new LoadListener() {

                        @Override
                        public void onLoadSuccess() {
                            AppInfo.getUIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadDone(after);
                                }
                            });
                        }

                        @Override
                        public void onLoadFailed(final String errorMessage) {
                            AppInfo.getUIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadFailed2(errorMessage);
                                }
                            });
                        }
                    });
        }
    }

    private void stopRefreshAnimation() {
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    private void onLoadDone(boolean after) {
        stopRefreshAnimation();
        if (after) {
            scrollToBottom();
        }
    }

    private void onLoadFailed2(String errorMessage) {
        stopRefreshAnimation();
        LogUtils.showToastRes(R.string.biao_msg_load_msg_error);
    }

    /**
     * Replaces the adapter's contents with the delivered list after removing blocked senders.
     * Emptiness is checked again because the filtering can leave no messages. pre holds the old
     * item count for the refresh adjustment below.
     */
    private void onNewMessages(List<ChattingModel> messages) {
        if (messages != null && !messages.isEmpty()) {
            int pre = messageAdapter.getItems().size();
            ChatRoomManager.getInstance().removeBlockedMessages(messages);
            messageAdapter.setItems(messages);
            if (!messages.isEmpty()) {
                ChattingModel lastMessage = messages.get(messages.size() - 1);
                if (followLatest) {
                    scrollToBottom();
                } else {
                    // Only a message newer than the last one handled causes a reaction. If
                    // IMV4Method.getDirection returns 0 for its sender, the list jumps to the
                    // bottom; otherwise the floating preview shows the message.
                    if (lastMessage.msgTimestamp > lastMessageTimestamp) {
                        if (IMV4Method.getDirection(lastMessage.fromId) == 0) {
                            scrollToBottom();
                        } else {
                            showFloatingMessage(lastMessage);
                        }
                    }
                    // During a pull-down refresh, older messages are added above the current ones.
                    // Selecting post - pre therefore keeps the previously first message in view;
                    // for example, 20 shown and 40 delivered selects position 20.
                    if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                        int post = messages.size();
                        if (post > pre) {
                            messageListView.setSelection(post - pre);
                        }
                    }
                }
                // Updated after every non-empty batch, whether it scrolled, showed the preview or
                // did neither.
                lastMessageTimestamp = lastMessage.msgTimestamp;
            }
        }
    }

    /**
     * The text is read before the field is cleared; an empty field shows a toast and sends
     * nothing.
     */
    private void sendTextMessage() {
        String content = inputEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            LogUtils.showToastRes(R.string.chat_send_alert);
        } else {
            inputEditText.setText("");
            sendMessage(content);
            scrollToBottom();
        }
    }

    /**
     * Builds a message of type 1 in session type 7 for the current room, with nicknames from
     * atUserMap turned into mentions by BluedCommonUtils.applyAtMentions. Nothing is sent when no
     * room is current.
     */
    private void sendMessage(String message) {
        ChatRoomInfo chatRoom = ChatRoomManager.getInstance().getCurrentChatRoom();
        if (chatRoom != null) {
            String atMessage = BluedCommonUtils.applyAtMentions(message, atUserMap);
            ChattingModel chattingModel = ChatHelper.getChattingModelForSendmsg(chatRoom.cid,
                    (short) 1,
                    atMessage,
                    ChatHelperV4.getInstance().getSenderInfo(),
                    "",
                    (short) 7);
            ChatHelperV4.getInstance().sendMessage(chattingModel, "", "", 0, false);
        }
    }

    /**
     * Finishes the whole host activity, not only this fragment; onCreateView also uses it when it
     * finds no current room.
     */
    private void exitRoom() {
        backRedDot.setVisibility(View.GONE);
        hideKeyboard();
        getActivity().finish();
    }

    /**
     * The tip plays only while both panels are hidden. onResume, panel closing and dialog
     * dismissal call this method, while onPause, panel opening and dialog showing stop the tip.
     */
    private void showInviteTip() {
        if ((roomSelect == null || !roomSelect.isShown()) && (inviteHistory == null || !inviteHistory.isShown())) {
            if (inviteTipDisplay != null) {
                inviteTipDisplay.start();
            }
        }
    }

    private void hideInviteTip() {
        if (inviteTipDisplay != null) {
            inviteTipDisplay.stop();
        }
    }

    /**
     * Fills the floating bar with the sender's avatar, using the round placeholder as both the
     * default and the failure image, plus the message text and the time formatted by
     * CommonMethod.TIME_FORMAT. Tapping the bar scrolls to the bottom and hides it.
     */
    private void showFloatingMessage(ChattingModel chattingModel) {
        if (chattingModel != null && floatingMessageView != null) {
            RoundedImageView head = (RoundedImageView) floatingMessageView.findViewById(R.id.iv_new_group_msg_head);
            TextView message = (TextView) floatingMessageView.findViewById(R.id.tv_floating_group_msg);
            TextView time = (TextView) floatingMessageView.findViewById(R.id.tv_group_msg_time);
            head.setVisibility(View.VISIBLE);
            LoadOptions loadOptions = new LoadOptions();
            loadOptions.defaultImageResId = R.drawable.user_bg_round;
            loadOptions.failImageResId = R.drawable.user_bg_round;
            head.loadImage(ImageUtils.appendSizeSuffix(1, chattingModel.fromAvatar), loadOptions, null);
            message.setText(chattingModel.msgContent + "");
            time.setText(CommonMethod.TIME_FORMAT.get().format(new Date(chattingModel.msgTimestamp)));
            floatingMessageView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFloatingMessage() {
        if (floatingMessageView != null) {
            floatingMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the emoji panel only if it is open, restoring the soft input mode set in
     * onCreateView, then hides the system keyboard in either case.
     */
    private void hideKeyboard() {
        if (emojiKeyboard.getVisibility() == View.VISIBLE) {
            emojiKeyboard.setVisibility(View.GONE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        KeyboardTool.hideKeyboard(getActivity());
    }

    /**
     * 列表是否跟随最新消息；否则收到新消息时显示底部浮动提示
     */
    private boolean followLatest = true;

    /**
     * Selects the last adapter item when there is one. followLatest is set to true even when the
     * list view is missing or the adapter is empty.
     */
    private void scrollToBottom() {
        if (messageListView != null) {
            boolean success = false;
            if (messageAdapter != null && messageAdapter.getItems() != null) {
                int count = messageAdapter.getCount();
                if (count > 0) {
                    messageListView.setSelection(count - 1);
                    success = true;
                }
            }
            if (!success) {
                messageListView.setSelection(130);
            }
        }
        followLatest = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 801 returns a picked group member in nickname and uid extras. Unlike
        // insertAtMention, only the nickname and a space are appended, without "@", and the spans
        // are applied with applyMentionSpans.
        switch (requestCode) {
            case 801:
                if (data != null) {
                    StringBuilder at = new StringBuilder().append(inputEditText.getText().toString());
                    String nickName = data.getStringExtra(GroupMembersListFragment.KEY_NICKNAME);
                    String atUid = data.getStringExtra(GroupMembersListFragment.KEY_UID);

                    if (!atUserMap.containsValue(atUid)) {
                        atUserMap.put(nickName, atUid);
                    }

                    at.append(nickName + " ");

                    LogUtils.logDefault("@替换 @群成员 昵称、uid：" + nickName + "，atUid：" + atUid);
                    MsgCommonUtils.applyMentionSpans(getActivity(),
                            inputEditText,
                            15, ContextCompat.getColor(getActivity(), R.color.black),
                            at.toString(),
                            atUserMap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Serialises the GIF url and its dims into JSON, with w taken from dims[0] and h from dims[1].
     * This JSON becomes the content of a type 58 message; a null gif is ignored.
     */
    public void sendGif(Gif gif) {
        if (gif != null) {
            MsgGifModel gifModel = new MsgGifModel();
            gifModel.gif = gif.url;
            gifModel.w = gif.dims[0];
            gifModel.h = gif.dims[1];

            Gson gson = new Gson();
            String gifModelStr = gson.toJson(gifModel);
            sendGifMessage(gifModelStr);
        }
    }

    private void sendGifMessage(String message) {
        ChatRoomInfo chatRoomInfo = ChatRoomManager.getInstance().getCurrentChatRoom();
        if (chatRoomInfo != null) {
            ChattingModel chattingModel = ChatHelper.getChattingModelForSendmsg(chatRoomInfo.cid, (short) 58, message, ChatHelperV4.getInstance().getSenderInfo(), "", (short) 7);
            if (chattingModel != null) {
                ChatHelperV4.getInstance().sendMessage(chattingModel, "", "", 0, false);
            }
        }
    }

    /**
     * Acts as a toggle. A new popup is created and centred on the decor view when none exists or
     * when the gif has showPreview set; otherwise the existing popup is dismissed and cleared.
     * VdsAgent is also told when the popup is shown.
     */
    private void showGifPreview(Gif gif) {
        if (gifPopwindow == null || gif.showPreview) {
            gifPopwindow = new GifPopwindow(getActivity(), gif);
            View decorView = getActivity().getWindow().getDecorView();
            gifPopwindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
            VdsAgent.showAtLocation((PopupWindow) gifPopwindow, decorView, Gravity.CENTER, 0, 0);
        } else {
            gifPopwindow.dismiss();
            gifPopwindow = null;
        }
    }
}
