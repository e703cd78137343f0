/*
 * Backs the conversation list, reading the session lists of MsgConversationsFragment directly
 * instead of keeping its own copy. Each call picks the full list or the filtered list from the
 * search box's current text. The fragment must therefore notify the adapter whenever either list
 * or the search text changes. bindSessionRow and previewText are static, so other lists can build
 * the same row and preview line.
 */
package com.bramevo.international.ui.msg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.international.R;
import com.bramevo.international.db.model.SessionSettingModel;
import com.bramevo.international.ui.msg.MsgChattingFragment;
import com.bramevo.international.ui.msg.MsgConversationsFragment;
import com.bramevo.international.ui.msg.controller.tools.IMV4Method;
import com.bramevo.international.ui.msg.controller.tools.MsgCommonUtils;
import com.bramevo.international.ui.msg.controller.tools.MsgControllerUtils;

import java.util.List;

/**
 * The conversation list: the fragment's sessions, or the search results while its search box
 * holds text. Each row shows the avatar, the name (the session note if there is one), the last
 * message, its time and the unread count.
 */
public class ChatFriendListAdapter extends BaseAdapter {
    private final MsgConversationsFragment fragment;
    private final LayoutInflater inflater;

    public ChatFriendListAdapter(MsgConversationsFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getActivity());
    }

    /**
     * Decided anew on every call, so count and item always come from the same list as long as the
     * text does not change in between.
     */
    private List<SessionModel> shownSessions() {
        return TextUtils.isEmpty(fragment.searchEdit.getText().toString()) ? fragment.sessionList : fragment.filteredSessions;
    }

    @Override
    public int getCount() {
        return shownSessions().size();
    }

    @Override
    public SessionModel getItem(int position) {
        return shownSessions().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindSessionRow(inflater, getItem(position), convertView);
    }

    /**
     * Fills a row of item_msg_session (made when convertView is null) with the session.
     */
    static View bindSessionRow(LayoutInflater inflater, SessionModel session, View convertView) {
        if (convertView == null) {
            // Inflated without a parent; the list gives the row its layout params when it adds it.
            convertView = inflater.inflate(R.layout.item_msg_session, null);
        }
        Context context = convertView.getContext();
        AutoAttachRecyclingImageView avatarView = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.msg_session_avatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.msg_session_name);
        TextView messageView = (TextView) convertView.findViewById(R.id.msg_session_last_message);
        TextView timeView = (TextView) convertView.findViewById(R.id.msg_session_time);
        TextView unreadView = (TextView) convertView.findViewById(R.id.msg_session_unread);

        String lastMessage = previewText(context, session.lastMsgType, session.lastMsgContent);
        // The message-box session gets a fixed avatar and name, and its preview always starts with
        // the sender's nickname.
        if (MsgControllerUtils.getInstance().isMsgBoxSession(session)) {
            avatarView.setImageResource(R.drawable.default_square_head);
            nameView.setText(R.string.msg_stranger_box);
            lastMessage = session.lastMsgFromNickname + ": " + lastMessage;
        } else {
            avatarView.loadImage(session.avatar);
            SessionSettingModel setting = (SessionSettingModel) session.sessionSettingModel;
            nameView.setText(setting != null && !TextUtils.isEmpty(setting.getSessionNote()) ? setting.getSessionNote() : session.nickName);
            // Other sessions prefix the sender's nickname only when the last message's direction
            // is 1 (the chat screen treats 0 as the user's own) and the session type is not 2.
            if (session.sessionType != 2 && IMV4Method.getDirection(session.lastMsgFromId) == 1) {
                lastMessage = session.lastMsgFromNickname + ": " + lastMessage;
            }
        }
        messageView.setText(lastMessage);
        // A time of 0 or less shows nothing.
        timeView.setText(session.lastMsgTime > 0 ? MsgCommonUtils.formatMessageTime(context, session.lastMsgTime) : "");
        if (session.noReadMsgCount > 0) {
            unreadView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped: 150 shows "99+", while 99 shows "99".
            unreadView.setText(session.noReadMsgCount > 99 ? "99+" : String.valueOf(session.noReadMsgCount));
        } else {
            unreadView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The line a message is listed with: its text, or a label for photos, GIFs and places.
     */
    public static String previewText(Context context, short msgType, String content) {
        // Uses the chat screen's type constants, so both places must agree on the numbers. A
        // notice previews as plain text, like a text message.
        switch (msgType) {
            case MsgChattingFragment.MSG_TYPE_TEXT:
            case MsgChattingFragment.MSG_TYPE_NOTICE:
                return content;
            case MsgChattingFragment.MSG_TYPE_IMAGE:
                return context.getString(R.string.msg_preview_photo);
            case MsgChattingFragment.MSG_TYPE_LOCATION:
                return context.getString(R.string.msg_preview_location);
            case MsgChattingFragment.MSG_TYPE_GIF:
                return context.getString(R.string.msg_preview_gif);
            default:
                return context.getString(R.string.biao_v4_msgtype_no);
        }
    }
}
