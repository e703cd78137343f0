package com.bramevo.android.chat.model;

/**
 * One conversation (a private chat, a group, a chat room or a system session) with its last
 * message and unread count, as listed in the message tab.
 */
public class SessionModel implements Cloneable {
    public short sessionType;
    public long sessionId;
    public String nickName;
    public String avatar;
    public int vBadge;
    public int noReadMsgCount;
    public long maxHasReadMsgID;
    /** Server id of an unread message that mentions the login user, else 0. */
    public long atMessageId;
    /** True once the login user has sent a message in this session. */
    public boolean replied;
    public String lastMsgContent;
    public short lastMsgType;
    public long lastMsgTime;
    public long lastMsgFromId;
    public String lastMsgFromNickname;
    public String lastMsgFromDistance;
    public SessionSettingBaseModel sessionSettingModel;

    @Override
    public SessionModel clone() {
        try {
            return (SessionModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
