/*
 * Shows one chat session and lets the user send messages to it. onCreateView reads the session
 * from the arguments, builds the title, message list and input bar, registers the fragment with
 * ChatManager for that session and asks for the first page. ChatManager then hands back the whole
 * loaded list through onMsgDataChanged, and the adapter shows it. Each pull-down asks for one more
 * page, and the listener is dropped again in onDestroy. Every send path (typed text, a GIF from
 * the event bus, an uploaded photo, a place from SendPositionActivity) ends in send, which builds
 * a ChattingModel and passes it to ChatHelperV4.
 */
package com.bramevo.international.ui.msg;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.listener.LoadListener;
import com.bramevo.android.chat.listener.MsgContentListener;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.chat.utils.ChatHelper;
import com.bramevo.android.chat.utils.MsgPackHelper;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.customview.emoji.manager.Emoji;
import com.bramevo.international.customview.emoji.view.EmojiEditText;
import com.bramevo.international.customview.emoji.view.EmojiKeyboardLayout;
import com.bramevo.international.ui.feed.fragment.PhotoSelectFragment;
import com.bramevo.international.ui.msg.adapter.BaseListAdapter;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.controller.tools.IMV4Method;
import com.bramevo.international.ui.msg.controller.tools.MsgCommonUtils;
import com.bramevo.international.ui.msg.model.Gif;
import com.bramevo.international.ui.msg.model.MsgChattingImageModel;
import com.bramevo.international.ui.msg.model.MsgGifModel;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ReceiverAction;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one session (opened by ChatHelperV4): its messages, oldest first, with older
 * pages on pull-down, and an input bar to send text (with emoji), a GIF, a photo and a place. A
 * system session (type 1) is read only. Messages come and go through ChatManager; the screen
 * listens to its session while it exists, which also keeps the session read.
 */
public class MsgChattingFragment extends KeyBoardFragment implements View.OnClickListener, MsgContentListener {
    /**
     * Bundle keys the opener fills. The type is read with getShort and the ids with getLong, so
     * they must be put with putShort and putLong, or they read back as 0.
     */
    public static final String ARG_SESSION_TYPE = "arg_session_type";
    public static final String ARG_SESSION_ID = "arg_session_id";
    public static final String ARG_RELATED_UID = "arg_related_uid";
    public static final String KEY_NICKNAME = "key_nickname";
    public static final String KEY_REMIND_AUDIO = "key_remind_audio";
    public static final String ARG_MAX_READ_MSG_ID = "arg_max_read_msg_id";

    /** Message types this screen sends and shows. */
    public static final short MSG_TYPE_TEXT = 1;
    public static final short MSG_TYPE_IMAGE = 2;
    /** A place: "longitude,latitude,address" (SendPositionActivity keeps commas out of the address). */
    public static final short MSG_TYPE_LOCATION = 4;
    /**
     * GIF content is a MsgGifModel serialised by Gson; the adapter parses the same JSON back to
     * find the picture's address.
     */
    public static final short MSG_TYPE_GIF = 58;
    /** A local notice (e.g. an agreed chat-room invite), shown as text. */
    public static final short MSG_TYPE_NOTICE = 111;

    /**
     * Request codes that tell the photo result from the place result in onActivityResult.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_POSITION = 2;
    /** PhotoSelectFragment's mode that returns the picked photo's path at once. */
    private static final int PHOTO_SELECT_RETURN_PATH = 6;
    /**
     * How many messages each load asks ChatManager for, on the first load and on every pull-down.
     */
    private static final int PAGE_SIZE = 20;

    private View rootView;
    private short sessionType;
    private long sessionId;
    /**
     * Taken from the arguments; 0 (also when the key is missing) means the list does not jump to
     * an unread message.
     */
    private long maxReadMsgId;
    /**
     * Becomes true once a non-empty list has been shown, so the jump to the first unread message
     * happens at most once.
     */
    private boolean firstPageShown;

    private RenrenPullToRefreshListView pullRefreshListView;
    private ListView listView;
    private MessageAdapter adapter;
    private EmojiEditText inputEdit;
    private EmojiKeyboardLayout emojiKeyboard;

    /**
     * Kept in a field so one instance is observed with this fragment as lifecycle owner; each GIF
     * that arrives is sent at once.
     */
    private final Observer<Gif> gifSendObserver = new Observer<Gif>() {
        @Override
        public void onChanged(@Nullable Gif gif) {
            sendGif(gif);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once per fragment instance. A later call detaches the kept view
        // from its old parent and returns it, so listener registration and the first load are not
        // repeated.
        if (rootView == null) {
            Bundle args = getArguments();
            sessionType = args.getShort(ARG_SESSION_TYPE);
            sessionId = args.getLong(ARG_SESSION_ID);
            maxReadMsgId = args.getLong(ARG_MAX_READ_MSG_ID);
            rootView = inflater.inflate(R.layout.fragment_msg_chatting, container, false);
            initTitle(args.getString(KEY_NICKNAME));
            initMessageList();
            initInputBar();
            // Registered before the first load is requested, so the list that load produces
            // reaches onMsgDataChanged.
            ChatManager.getInstance().registerMsgContentListener(sessionType, sessionId, this);
            // The first page uses the same call as a pull-down; ChatManager pages through the
            // session itself.
            loadOlderMessages();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // GIFs picked in the emoji panel arrive over the bus (see GifItemAdapter).
        LiveEventBus.get().with(ReceiverAction.gifSendAction, Gif.class).observe(this, gifSendObserver);
    }

    @Override
    public void onDestroy() {
        // Must use the same type and id as the registration in onCreateView.
        ChatManager.getInstance().unregisterMsgContentListener(sessionType, sessionId, this);
        super.onDestroy();
    }

    private void initTitle(String nickName) {
        View titleView = rootView.findViewById(R.id.msg_chatting_title);
        titleView.findViewById(R.id.ctt_left).setOnClickListener(this);
        titleView.findViewById(R.id.ctt_right).setVisibility(View.GONE);
        // Without a nickname argument, the name falls back to the session snapshot's nickname.
        // Failing that, it is the system title for type 1 and the generic chat title for any other
        // type.
        if (TextUtils.isEmpty(nickName)) {
            SessionModel session = ChatManager.getInstance().getSnapSessionModel(sessionType, sessionId);
            nickName = session != null && !TextUtils.isEmpty(session.nickName) ? session.nickName
                    : getString(sessionType == 1 ? R.string.msg_chatting_system_title : R.string.chat_start);
        }
        ((TextView) titleView.findViewById(R.id.ctt_center)).setText(nickName);
    }

    private void initMessageList() {
        pullRefreshListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.msg_chatting_list);
        // Only pull-down paging is used, so onLoadMore below does nothing.
        pullRefreshListView.hideAutoLoadMore();
        pullRefreshListView.setOnPullDownListener(new RenrenPullToRefreshListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                loadOlderMessages();
            }

            @Override
            public void onLoadMore() {
            }
        });
        listView = pullRefreshListView.getRefreshableView();
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views. With one header, position 1 is adapter item
                // 0, and a tap on the header gives -1 and is ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < adapter.getCount()) {
                    onMessageClick(adapter.getItem(index));
                }
            }
        });
    }

    private void initInputBar() {
        View inputBar = rootView.findViewById(R.id.msg_chatting_input_bar);
        // A system session returns before inputEdit and emojiKeyboard are assigned, so they stay
        // null for type 1. Only the bar's own buttons lead to code that uses them.
        if (sessionType == 1) {
            inputBar.setVisibility(View.GONE);
            return;
        }
        inputEdit = (EmojiEditText) rootView.findViewById(R.id.msg_chatting_input);
        emojiKeyboard = (EmojiKeyboardLayout) rootView.findViewById(R.id.msg_chatting_emoji_keyboard);
        initEmojiKeyboard(emojiKeyboard, (KeyboardListenLinearLayout) rootView.findViewById(R.id.msg_chatting_keyboard_layout), inputEdit);
        // The emoji panel gets the child fragment manager, so fragments it adds are tied to this
        // fragment.
        emojiKeyboard.setFragmentManager(getChildFragmentManager());
        emojiKeyboard.setEmojiCallback(new EmojiKeyboardLayout.EmojiCallback() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                // Inserts the emoji at the cursor, not at the end of the text.
                inputEdit.getText().insert(inputEdit.getSelectionStart(), emoji.getUnicode());
            }

            @Override
            public void onDeleteClick() {
                // A synthetic delete key press lets the edit remove text through its own key
                // handling.
                inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        rootView.findViewById(R.id.msg_chatting_emoji).setOnClickListener(this);
        rootView.findViewById(R.id.msg_chatting_send).setOnClickListener(this);
        rootView.findViewById(R.id.msg_chatting_photo).setOnClickListener(this);
        rootView.findViewById(R.id.msg_chatting_position).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.msg_chatting_emoji:
                toggleEmojiKeyboard();
                break;
            case R.id.msg_chatting_send:
                sendText();
                break;
            case R.id.msg_chatting_photo:
                // The picker returns the chosen file's path under the "photo_path" extra, handled
                // in onActivityResult.
                PhotoSelectFragment.start(this, PHOTO_SELECT_RETURN_PATH, REQUEST_PHOTO);
                break;
            case R.id.msg_chatting_position:
                startActivityForResult(new Intent(getActivity(), SendPositionActivity.class), REQUEST_POSITION);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data sends nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            sendPhoto(data.getStringExtra("photo_path"));
        } else if (requestCode == REQUEST_POSITION) {
            sendPosition(data.getStringExtra(SendPositionActivity.EXTRA_LONGITUDE),
                    data.getStringExtra(SendPositionActivity.EXTRA_LATITUDE),
                    data.getStringExtra(SendPositionActivity.EXTRA_ADDRESS));
        }
    }

    // ---------------------------------------------------------------- sending

    private void sendText() {
        // Trimmed, so input of only spaces shows the alert and stays in the box.
        String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            LogUtils.showToastRes(R.string.chat_send_alert);
            return;
        }
        // The box is cleared before sending, so the same text cannot be sent twice by a second
        // tap.
        inputEdit.setText("");
        send(MSG_TYPE_TEXT, text, "", "");
    }

    private void sendGif(Gif gif) {
        MsgGifModel gifModel = new MsgGifModel();
        gifModel.gif = gif.url;
        // dims[0] is stored as the width and dims[1] as the height.
        gifModel.w = gif.dims[0];
        gifModel.h = gif.dims[1];
        send(MSG_TYPE_GIF, new Gson().toJson(gifModel), "", "");
    }

    /**
     * Uploads the photo, then sends its address with its size; the local file stays with the
     * message for the sender's own display.
     */
    private void sendPhoto(final String path) {
        // The size is read from the local file before the upload and travels as JSON in the
        // message extra.
        int[] imageSize = ImageUtils.getImageSize(path);
        final MsgChattingImageModel size = new MsgChattingImageModel();
        size.setPicWidth(imageSize[0]);
        size.setPicHeight(imageSize[1]);
        CommonMethod.uploadToQiniu(null, null, null, path, null, new CommonMethod.QiNiuListener() {
            @Override
            public void onProgress(String key, double percent) {
            }

            @Override
            public boolean isCancelled() {
                // The upload is asked to stop once the fragment is no longer active.
                return !fragmentActive.isActive();
            }

            @Override
            public void onSuccess(String url, String key) {
                // The uploaded address becomes the content and the size JSON the extra. The local
                // path goes along for the sender's own row.
                send(MSG_TYPE_IMAGE, url, new Gson().toJson(size), path);
            }

            @Override
            public void onFailure(String failedPath) {
                LogUtils.showToastRes(R.string.msg_photo_send_failed);
            }
        });
    }

    private void sendPosition(String longitude, String latitude, String address) {
        // Longitude and latitude are required; a missing address becomes an empty third field.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            LogUtils.showToastRes(R.string.msg_position_unknown);
            return;
        }
        // For example, longitude 2.35, latitude 48.85 and address "Main St" give "2.35,48.85,Main
        // St"; a null address gives "2.35,48.85,".
        send(MSG_TYPE_LOCATION, longitude + "," + latitude + "," + (address == null ? "" : address), "", "");
    }

    private void send(short msgType, String content, String extra, String localPath) {
        // Fills the message with this session's id and type and with the sender info from
        // ChatHelperV4.
        ChattingModel msg = ChatHelper.getChattingModelForSendmsg(sessionId, msgType, content,
                ChatHelperV4.getInstance().getSenderInfo(), extra, sessionType);
        // The last argument is false for a new message; onMessageClick passes true when it sends a
        // failed message again.
        ChatHelperV4.getInstance().sendMessage(msg, localPath, "", 0, false);
    }

    // ---------------------------------------------------------------- messages

    private void loadOlderMessages() {
        // The messages themselves arrive through onMsgDataChanged. This listener only ends the
        // pull-down spinner and reports a failure.
        ChatManager.getInstance().loadSessionMsgList(sessionType, sessionId, PAGE_SIZE, new LoadListener() {
            @Override
            public void onLoadSuccess() {
                postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshListView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onLoadFailed(String errorMessage) {
                postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshListView.onRefreshComplete();
                        LogUtils.showToastRes(R.string.biao_msg_load_msg_error);
                    }
                });
            }
        });
    }

    /**
     * The session's loaded messages (on the chat thread): shown at the bottom when new ones came
     * last, kept in place when an older page came first. The first time, a system session opens
     * at its first unread message.
     */
    @Override
    public void onMsgDataChanged(final List<ChattingModel> messages) {
        postIfActive(new Runnable() {
            @Override
            public void run() {
                // The shown list is read before setItems replaces it, so the old first and last
                // ids can be compared.
                List<ChattingModel> shown = adapter.getItems();
                // An older page counts as loaded when the first id changed and the last did not.
                // Example: shown ids 21..40 and new ids 1..40 give 1≠21 and 40=40, so it is an
                // older page. A new message turns 1..40 into 1..41, the first id stays the same,
                // and the list scrolls to the bottom.
                boolean olderPage = !shown.isEmpty() && !messages.isEmpty()
                        && messages.get(0).msgLocalId != shown.get(0).msgLocalId
                        && messages.get(messages.size() - 1).msgLocalId == shown.get(shown.size() - 1).msgLocalId;
                int added = messages.size() - shown.size();
                adapter.setItems(messages);
                if (olderPage) {
                    // With 20 added rows, selecting row 20 (plus headers) keeps the message that
                    // was on top before still on top.
                    listView.setSelection(added + listView.getHeaderViewsCount());
                } else if (!firstPageShown && maxReadMsgId > 0) {
                    // Only on the first shown list, and only when a max read id was passed.
                    listView.setSelection(firstUnreadIndex(messages) + listView.getHeaderViewsCount());
                } else {
                    listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
                }
                // An empty first list leaves the flag false, so the unread jump can still happen
                // on a later list.
                firstPageShown = firstPageShown || !messages.isEmpty();
            }
        });
    }

    /**
     * Returns the first message whose server id is above maxReadMsgId. For example, max read 105
     * and ids 100, 105, 110 give index 2. If every message is read, the last index is returned.
     */
    private int firstUnreadIndex(List<ChattingModel> messages) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).msgId > maxReadMsgId) {
                return i;
            }
        }
        return messages.size() - 1;
    }

    /**
     * A failed message of the user's is sent again; a place opens on the map.
     */
    private void onMessageClick(ChattingModel msg) {
        // State 6 is shown as failed, and direction 0 marks the user's own message. Only such a
        // message is sent again.
        if (msg.msgStateCode == 6 && IMV4Method.getDirection(msg.fromId) == 0) {
            ChatHelperV4.getInstance().sendMessage(msg, "", "", 0, true);
        } else if (msg.msgType == MSG_TYPE_LOCATION) {
            // A limit of 3 splits into at most three parts, so "2.35,48.85,Main St" gives the
            // longitude, the latitude and the address. Parts that are missing are passed as empty
            // strings.
            String[] parts = msg.msgContent.split(",", 3);
            Intent intent = new Intent(getActivity(), ShowPositionActivity.class);
            intent.putExtra(SendPositionActivity.EXTRA_LONGITUDE, parts[0]);
            intent.putExtra(SendPositionActivity.EXTRA_LATITUDE, parts.length > 1 ? parts[1] : "");
            intent.putExtra(SendPositionActivity.EXTRA_ADDRESS, parts.length > 2 ? parts[2] : "");
            startActivity(intent);
        }
    }

    /**
     * The message rows: received ones on the left with the sender's avatar, the user's on the
     * right with their state; text, a photo, a GIF or a place; a time line over each message sent
     * more than 3 minutes after the one before.
     */
    class MessageAdapter extends BaseListAdapter<ChattingModel> {
        /**
         * 3 minutes is 180000 ms; message timestamps are compared in the same unit.
         */
        private static final long TIME_GAP_MS = 3 * 60 * 1000;

        MessageAdapter() {
            // Starts empty; onMsgDataChanged supplies each loaded list.
            super(MsgChattingFragment.this.getActivity(), new ArrayList<ChattingModel>());
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so every view below gets its visibility and content set again
                // for each message. Otherwise a previous message's state would show through.
                convertView = inflater.inflate(R.layout.item_msg_chatting, parent, false);
            }
            ChattingModel msg = getItem(position);
            // Direction 0 is the user's own message; it is shown on the right, without an avatar.
            boolean mine = IMV4Method.getDirection(msg.fromId) == 0;

            TextView timeView = (TextView) convertView.findViewById(R.id.msg_row_time);
            // For example, a message at 10:04 after one at 10:00 is 240000 ms later, more than the
            // gap, so it gets a time line. One at 10:02 does not. The first row always gets one.
            boolean showTime = position == 0 || msg.msgTimestamp - getItem(position - 1).msgTimestamp > TIME_GAP_MS;
            timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
            timeView.setText(MsgCommonUtils.formatMessageTime(context, msg.msgTimestamp));

            LinearLayout body = (LinearLayout) convertView.findViewById(R.id.msg_row_body);
            body.setGravity(mine ? android.view.Gravity.END : android.view.Gravity.START);
            AutoAttachRecyclingImageView avatarView = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.msg_row_avatar);
            avatarView.setVisibility(mine ? View.GONE : View.VISIBLE);
            if (!mine) {
                avatarView.loadImage(msg.fromAvatar);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.msg_row_text);
            AutoAttachRecyclingImageView imageView = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.msg_row_image);
            // Text is the default layout; photo and GIF rows switch to the image view.
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            switch (msg.msgType) {
                case MSG_TYPE_IMAGE:
                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    String localPath = MsgPackHelper.getStringValue(msg.msgMapExtra, "local_path");
                    imageView.loadImage(TextUtils.isEmpty(localPath) ? msg.msgContent : "file://" + localPath);
                    break;
                case MSG_TYPE_GIF:
                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.loadImage(new Gson().fromJson(msg.msgContent, MsgGifModel.class).gif);
                    break;
                case MSG_TYPE_LOCATION:
                    String[] parts = msg.msgContent.split(",", 3);
                    // A place row shows the label followed by the address part only, not the
                    // coordinates.
                    textView.setText(context.getString(R.string.msg_preview_location) + " " + (parts.length > 2 ? parts[2] : ""));
                    break;
                case MSG_TYPE_TEXT:
                case MSG_TYPE_NOTICE:
                    textView.setText(msg.msgContent);
                    break;
                default:
                    // Types this screen does not know get a generic label.
                    textView.setText(R.string.biao_v4_msgtype_no);
                    break;
            }

            TextView stateView = (TextView) convertView.findViewById(R.id.msg_row_state);
            // Only the user's own messages show a state: 1 as sending and 6 as failed.
            if (mine && msg.msgStateCode == 1) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setText(R.string.send_ing);
            } else if (mine && msg.msgStateCode == 6) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setText(R.string.msg_send_failed);
            } else {
                stateView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
