/*
 * Process-wide singleton holding client-side chat-room state: the room currently open, users
 * blocked locally, received invites, and a colour per sender. Invite messages enter through
 * addInviteMessage, which drops blocked senders, wraps the rest, stores them and notifies invite
 * listeners; consumers then take them with pollUnhandledInvite or read them newest first with
 * getRecentInvites. Member-count messages update the current room and notify room-info listeners.
 * reset clears blocks, invites, colours and the current room but keeps registered listeners.
 */
package com.bramevo.international.chatroom;

import com.bramevo.android.chat.data.ProfileData;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.chat.utils.MsgPackHelper;
import com.bramevo.international.chatroom.model.ChatRoomInfo;
import com.bramevo.international.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ChatRoomManager {
    private static ChatRoomManager instance = new ChatRoomManager();
    /**
     * Fixed palette that getAvatarColor picks from uniformly.
     */
    private static final int[] avatarColors = new int[]{-413284, -271959, -5649669, -5379880, -1203977, -4548621};
    private Random random = new Random(System.currentTimeMillis());
    private ChatRoomInfo currentChatRoom = null;
    /**
     * Keyed by user id, so each user is blocked at most once.
     */
    private HashMap<Long, BlockedUnit> blockedUnits = new HashMap<Long, BlockedUnit>();
    /**
     * Invites in arrival order; they are never trimmed here, only cleared by reset.
     */
    private ArrayList<ReceivedInvite> receivedInvites = new ArrayList<ReceivedInvite>();
    /**
     * Sender id to chosen colour, so a sender keeps one colour until reset.
     */
    private HashMap<Long, Integer> userColors = new HashMap<Long, Integer>();
    private ArrayList<IChatRoomInfoListener> chatRoomInfoListeners = new ArrayList<IChatRoomInfoListener>();
    private ArrayList<IInvitePushListener> invitePushListeners = new ArrayList<IInvitePushListener>();


    class BlockedUnit {
        long userId;
        long blockTime;

        private BlockedUnit() {}
    }

    public interface IChatRoomInfoListener {
        void onChatRoomInfoChanged(ChatRoomInfo chatRoomInfo);
    }

    public interface IInvitePushListener {
        void onInvitePush();
    }

    public static class ReceivedInvite {
        public static int STATE_NEW = 0;
        public static int STATE_SHOWN = 1;
        public static int STATE_DONE = 2;
        public ChattingModel message;
        public int state = STATE_NEW;
        public ProfileData inviterProfile;
        public boolean handled = false;

        /**
         * Parses the inviter profile from the message's extra map and overwrites the sender
         * avatar, nickname and id on the message so it reads as coming from the inviter.
         */
        public void setMessage(ChattingModel data) {
            this.message = data;
            if(message!=null){
                ProfileData profile = ProfileData.parseProfile(message.msgMapExtra , "inviter_profile");
                message.fromAvatar = profile.avatar;
                message.fromNickName = profile.name;
                message.fromId = profile.uid;
                this.inviterProfile = profile;
            }
        }
    }

    public static ChatRoomManager getInstance() { return instance; }

    public void setCurrentChatRoom(ChatRoomInfo data) { currentChatRoom = data; }

    public void reset() {
        clearBlockedUnits();
        receivedInvites.clear();
        userColors.clear();
        setCurrentChatRoom(null);
    }

    public void clearBlockedUnits() { blockedUnits.clear(); }

    public ChatRoomInfo getCurrentChatRoom() { return currentChatRoom; }

    public boolean isChatRoomSession(SessionModel session) { return null != session && 7 == session.sessionType; }

    /**
     * The first call for a sender picks a random palette entry and caches it, and later calls
     * return the cached value; with six colours, different users can share one.
     */
    public int getAvatarColor(ChattingModel message) {
        if(userColors.containsKey(message.fromId)) {
            Integer colorValue = userColors.get(message.fromId);
            if(null != colorValue) return colorValue.intValue();;
        }

        int index = random.nextInt(avatarColors.length);
        int c = avatarColors[index];
        userColors.put(message.fromId, c);
        return c;
    }

    /**
     * Returns false and keeps the original block time if the user is already blocked; blocking
     * affects only later isBlocked checks, not invites already stored.
     */
    public boolean blockUser(long userId) {
        if(blockedUnits.containsKey(userId)) return false;

        BlockedUnit unit = new BlockedUnit();
        unit.userId = userId;
        unit.blockTime = System.currentTimeMillis();
        blockedUnits.put(userId, unit);

        return true;
    }

    /**
     * A null message counts as not blocked.
     */
    public boolean isBlocked(ChattingModel chattingModel) {
        return null != chattingModel && blockedUnits.containsKey(chattingModel.fromId);
    }

    public void removeBlockedMessages(List<ChattingModel> messages) {
        if(null == messages || messages.isEmpty()) return;

        Iterator<ChattingModel> it = messages.iterator();
        while(it.hasNext()) {
            ChattingModel chattingModel = it.next();
            if(isBlocked(chattingModel)) it.remove();;
        }
    }

    /**
     * Copies at most the last 200 invites into a new list, newest first: with 250 stored, entries
     * 50 to 249 are returned starting with 249; the invite objects themselves are shared.
     */
    public List<ReceivedInvite> getRecentInvites() {
        List<ReceivedInvite> ret = new ArrayList<ReceivedInvite>();
        int size = receivedInvites.size();
        if(size >200) {
            ret.addAll(receivedInvites.subList(size-200, size));
        } else {
            ret.addAll(receivedInvites);
        }

        Collections.reverse(ret);

        return ret;
    }

    public void addInviteMessage(ChattingModel message) {
        LogUtils.logObjects("ChatRoomManager", "addInviteMessage ", message);
        // Null or blocked messages are dropped without notifying listeners.
        if(null == message || isBlocked(message)) return;

        ReceivedInvite invite = new ReceivedInvite();
        invite.setMessage(message);
        receivedInvites.add(invite);

        notifyInvitePushListeners();
    }

    /**
     * Returns the oldest invite not yet polled and marks it handled first, so each invite is
     * returned once; null when all are handled.
     */
    public ReceivedInvite pollUnhandledInvite() {
        for(Iterator<ReceivedInvite> it = receivedInvites.iterator(); it.hasNext();) {
            ReceivedInvite item = it.next();
            if(!item.handled) {
                item.handled = true;;
                return item;
            }
        }

        return null;
    }

    /**
     * Null and already registered listeners are ignored.
     */
    public void addChatRoomInfoListener(IChatRoomInfoListener listener) {
        if(null != listener && !chatRoomInfoListeners.contains(listener)) {
            chatRoomInfoListeners.add(listener);
        }
    }

    public void removeChatRoomInfoListener(IChatRoomInfoListener listener) {
        if(null != listener && chatRoomInfoListeners.contains(listener)) {
            chatRoomInfoListeners.remove(listener);
        }
    }

    public void addInvitePushListener(IInvitePushListener listener) {
        if(null != listener && !invitePushListeners.contains(listener)) {
            invitePushListeners.add(listener);
        }
    }

    public void removeInvitePushListener(IInvitePushListener listener) {
        if(null != listener && invitePushListeners.contains(listener)) {
            invitePushListeners.remove(listener);
        }
    }

    /**
     * Callbacks run synchronously on the caller's thread over the live list, so a listener must
     * not register or unregister listeners from inside onInvitePush.
     */
    private void notifyInvitePushListeners() {
        if(!invitePushListeners.isEmpty()) {
            for(IInvitePushListener listener : invitePushListeners) {
                listener.onInvitePush();
            }
        }
    }

    public void updateCurrentRoomPeopleNumber(ChattingModel message) {
        LogUtils.logObjects("ChatRoomManager", "updateCurrentChatRoomPeopleNumber ", message);
        // Ignored when no room is open or when the message belongs to another room.
        if(null == message || null == currentChatRoom || currentChatRoom.cid != message.sessionId) return;

        // The count read from the extra map replaces the room's member number before listeners are
        // told.
        int count = MsgPackHelper.getIntValue(message.msgMapExtra, "count");
        currentChatRoom.number = count;
        notifyChatRoomInfoChanged(currentChatRoom);
    }

    private void notifyChatRoomInfoChanged(ChatRoomInfo info) {
        if(null != info) {
            for(Iterator<IChatRoomInfoListener> it = chatRoomInfoListeners.iterator(); it.hasNext();) {
                IChatRoomInfoListener listener = it.next();
                listener.onChatRoomInfoChanged(info);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter the manager's state.
     */
    public ArrayList<ReceivedInvite> getReceivedInvites() { return receivedInvites; }
}
