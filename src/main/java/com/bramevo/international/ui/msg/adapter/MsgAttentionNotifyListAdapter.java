/*
 * Reads its rows directly from the fragment's messages list and its clickedMsgIds set and keeps no
 * copy, so the fragment must change those and then notify the adapter. Each row shows the sender's
 * avatar, nickname, text and formatted time. The nickname's color shows the read state, which also
 * depends on the session setting given through setSessionSetting.
 */
package com.bramevo.international.ui.msg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.international.R;
import com.bramevo.international.db.model.SessionSettingModel;
import com.bramevo.international.ui.msg.MsgAttentionNotifyFragment;
import com.bramevo.international.ui.msg.controller.tools.MsgCommonUtils;

/**
 * The notices of followed users (the fragment's messages, newest first): who, what and when.
 * Notices the user has opened, and all of them while the session is muted, are drawn as read.
 */
public class MsgAttentionNotifyListAdapter extends BaseAdapter {
    private final MsgAttentionNotifyFragment fragment;
    private final LayoutInflater inflater;
    /**
     * Null until setSessionSetting is called. While it is null, only clicked messages count as
     * read.
     */
    private SessionSettingModel sessionSetting;

    public MsgAttentionNotifyListAdapter(MsgAttentionNotifyFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getActivity());
    }

    /**
     * The session's setting (null without one); called on the chat thread.
     */
    public void setSessionSetting(SessionSettingModel sessionSetting) {
        this.sessionSetting = sessionSetting;
    }

    @Override
    public int getCount() {
        return fragment.messages.size();
    }

    @Override
    public ChattingModel getItem(int position) {
        return fragment.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so a message's id changes when newer messages are added above
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given. Every field is set again on each
        // bind, so a reused row never keeps the previous message's data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_msg_attention_notify, null);
        }
        ChattingModel msg = getItem(position);
        ((AutoAttachRecyclingImageView) convertView.findViewById(R.id.attention_notify_avatar)).loadImage(msg.fromAvatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.attention_notify_name);
        nameView.setText(msg.fromNickName);
        ((TextView) convertView.findViewById(R.id.attention_notify_content)).setText(msg.msgContent);
        ((TextView) convertView.findViewById(R.id.attention_notify_time)).setText(MsgCommonUtils.formatMessageTime(fragment.getActivity(), msg.msgTimestamp));
        // Example: a clicked message is read. An unclicked one is read only if getRemindAudio() is
        // 1. With no setting and no click, it is unread.
        boolean read = fragment.clickedMsgIds.contains(msg.msgId)
                || (sessionSetting != null && sessionSetting.getRemindAudio() == 1);
        // The color is set on every bind, both read and unread, because a recycled row may still
        // carry the other color.
        nameView.setTextColor(fragment.getResources().getColor(read ? R.color.msg_read_text : R.color.msg_unread_text));
        return convertView;
    }
}
