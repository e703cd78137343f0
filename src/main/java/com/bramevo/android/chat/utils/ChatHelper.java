package com.bramevo.android.chat.utils;

import android.text.TextUtils;

import com.bramevo.android.chat.data.ProfileData;
import com.bramevo.android.chat.model.ChattingModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Builds outgoing messages.
 */
public class ChatHelper {

    /**
     * A new message from sender to the session, stamped now and in state "sending". msgExtra is
     * JSON text for the extra map, or empty for none.
     */
    public static ChattingModel getChattingModelForSendmsg(long sessionId, short msgType, String content,
                                                           ProfileData sender, String msgExtra, short sessionType) {
        ChattingModel model = new ChattingModel();
        model.sessionType = sessionType;
        model.sessionId = sessionId;
        model.msgType = msgType;
        model.msgContent = content;
        if (!TextUtils.isEmpty(msgExtra)) {
            model.msgMapExtra = new Gson().fromJson(msgExtra, new TypeToken<Map<String, Object>>() {
            }.getType());
        }
        model.msgStateCode = 1;
        model.msgTimestamp = System.currentTimeMillis();
        model.fromId = sender.uid;
        model.fromNickName = sender.name;
        model.fromAvatar = sender.avatar;
        model.fromVBadge = sender.vBadge;
        return model;
    }
}
