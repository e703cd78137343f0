package com.bramevo.android.chat.listener;

import com.bramevo.android.chat.model.ChattingModel;

import java.util.List;

/**
 * Receives the whole loaded message list of one session, oldest first, each time it changes.
 * Called on the chat thread.
 */
public interface MsgContentListener {
    void onMsgDataChanged(List<ChattingModel> messages);
}
