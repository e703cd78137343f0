package com.bramevo.android.chat.model;

import com.google.gson.Gson;

import java.util.Map;

/**
 * One chat message of a session, sent or received.
 */
public class ChattingModel {
    /** Server id; 0 until the server has taken the message. */
    public long msgId;
    /** Row id in the local store; 0 until stored. */
    public long msgLocalId;
    public short sessionType;
    public long sessionId;
    public short msgType;
    public String msgContent;
    public Map<String, Object> msgMapExtra;
    /** 1 sending, 2 sent or received, 5 played (voice), 6 failed. */
    public short msgStateCode;
    public long msgTimestamp;
    public long fromId;
    public String fromNickName;
    public String fromAvatar;
    public int fromVBadge;
    public String fromDistance;

    /**
     * The extra map as JSON text, or null without one.
     */
    public String getMsgExtra() {
        return msgMapExtra == null ? null : new Gson().toJson(msgMapExtra);
    }
}
