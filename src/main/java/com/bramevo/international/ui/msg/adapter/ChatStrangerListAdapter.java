/*
 * Backs a list view with the sessions in strangerChatList, using each position as the item id.
 * Each row is drawn by ChatFriendListAdapter's shared session-row binder, so stranger rows look
 * like conversation-list rows.
 */
package com.bramevo.international.ui.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bramevo.android.chat.model.SessionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The stranger box's list: the sessions in strangerChatList, in the conversation list's rows.
 */
public class ChatStrangerListAdapter extends BaseAdapter {
    /**
     * Public and mutable: callers fill or replace it, then call notifyDataSetChanged so the list
     * redraws.
     */
    public List<SessionModel> strangerChatList = new ArrayList<>();
    private final LayoutInflater inflater;

    public ChatStrangerListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return strangerChatList.size();
    }

    @Override
    public SessionModel getItem(int position) {
        return strangerChatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is passed to the binder, which decides whether to reuse it.
        return ChatFriendListAdapter.bindSessionRow(inflater, getItem(position), convertView);
    }
}
