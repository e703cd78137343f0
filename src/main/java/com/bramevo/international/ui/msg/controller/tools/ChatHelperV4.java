package com.bramevo.international.ui.msg.controller.tools;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.data.ProfileData;
import com.bramevo.android.chat.listener.SingleSessionListener;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.chat.model.SessionProfileModel;
import com.bramevo.android.chat.utils.ChatHelper;
import com.bramevo.android.chat.utils.MsgPackHelper;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.chatroom.ChatRoomEditionHelper;
import com.bramevo.international.chatroom.ChatRoomManager;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.ui.msg.MsgChattingFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.NotificationHelper;
import com.bramevo.international.utils.StringDealwith;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The app's side of chatting: opens chat screens, sends messages as the login user, and works on
 * sessions and message notifications through ChatManager.
 */
public class ChatHelperV4 {
    private static final ChatHelperV4 instance = new ChatHelperV4();

    public static ChatHelperV4 getInstance() {
        return instance;
    }

    /**
     * Opens the chat with a user (kind 0) or a group (kind 1). The profile is kept on the session,
     * so the conversation list shows it once the first message is there. The chat screen shows
     * neither distance nor from.
     */
    public void startChat(Context context, long sessionId, String nickName, String avatar, String vBadge,
                          String distance, String from, int kind) {
        short sessionType = (short) (kind == 1 ? 3 : 2);
        SessionProfileModel profile = new SessionProfileModel();
        profile.nickname = nickName;
        profile.avatar = avatar;
        profile.vBadge = StringDealwith.parseIntOrDefault(vBadge, 0);
        ChatManager.getInstance().updateSessionInfoData(sessionType, sessionId, profile);

        Bundle args = new Bundle();
        args.putShort(MsgChattingFragment.ARG_SESSION_TYPE, sessionType);
        args.putLong(MsgChattingFragment.ARG_SESSION_ID, sessionId);
        args.putString(MsgChattingFragment.KEY_NICKNAME, nickName);
        TerminalActivity.showFragment(context, MsgChattingFragment.class, args);
    }

    /**
     * Opens a subscription (system) session; maxHasReadMsgId marks where the unread part starts.
     */
    public void startSubscribeChat(Context context, long sessionId, long maxHasReadMsgId) {
        Bundle args = new Bundle();
        args.putShort(MsgChattingFragment.ARG_SESSION_TYPE, (short) 1);
        args.putLong(MsgChattingFragment.ARG_SESSION_ID, sessionId);
        args.putLong(MsgChattingFragment.ARG_MAX_READ_MSG_ID, maxHasReadMsgId);
        TerminalActivity.showFragment(context, MsgChattingFragment.class, args);
    }

    /**
     * The login user as the sender of outgoing messages.
     */
    public ProfileData getSenderInfo() {
        BluedLoginResult login = UserInfo.getInstance().getLoginResult();
        ProfileData sender = new ProfileData();
        sender.uid = StringDealwith.parseLongOrDefault(login.getUid(), 0L);
        sender.name = login.getName();
        sender.avatar = login.getAvatar();
        sender.vBadge = StringDealwith.parseIntOrDefault(login.getVBadge(), 0);
        return sender;
    }

    /**
     * Sends a message built with ChatHelper (resend: again, after a failure). A photo's local file
     * is kept in its extra map for the sender's own display. No caller sends a thumbnail or a
     * length (localThumbPath "", duration 0).
     */
    public void sendMessage(ChattingModel msg, String localPath, String localThumbPath, int duration, boolean resend) {
        if (!TextUtils.isEmpty(localPath)) {
            if (msg.msgMapExtra == null) {
                msg.msgMapExtra = new HashMap<>();
            }
            msg.msgMapExtra.put("local_path", localPath);
        }
        ChatManager.getInstance().sendMessage(msg, resend);
    }

    /**
     * Gives the message's session the other side's name, avatar and badge and adds the message as
     * its newest: sent to the server when send is true, else kept on the device only.
     */
    public void updateSessionProfile(ChattingModel msg, String nickName, String avatar, int vBadge, boolean send) {
        SessionProfileModel profile = new SessionProfileModel();
        profile.nickname = nickName;
        profile.avatar = avatar;
        profile.vBadge = vBadge;
        ChatManager.getInstance().updateSessionInfoData(msg.sessionType, msg.sessionId, profile);
        if (send) {
            ChatManager.getInstance().sendMessage(msg, false);
        } else {
            ChatManager.getInstance().saveMessage(msg);
        }
    }

    /**
     * Tells a user in a private chat that the login user's private photos are unlocked for him.
     */
    public void sendPhotoUnlockMessage(String uid, String nickName, String avatar, int vBadge) {
        ChattingModel msg = ChatHelper.getChattingModelForSendmsg(StringDealwith.parseLongOrDefault(uid, 0L), (short) 1,
                AppInfo.getAppContext().getResources().getString(R.string.msg_unlock_photo), getSenderInfo(), "", (short) 2);
        updateSessionProfile(msg, nickName, avatar, vBadge, true);
    }

    /**
     * Removes the private session with a user.
     */
    public void deleteSession(long uid) {
        ChatManager.getInstance().deleteSession((short) 2, uid);
    }

    /**
     * Marks a system session (type 1, e.g. 3 strangers, 4 visitors, 5 system) as read.
     */
    public void clearSessionUnread(long sessionId) {
        ChatManager.getInstance().clearSessionUnread((short) 1, sessionId);
    }

    public void readAllSessions() {
        ChatManager.getInstance().clearAllSessionUnread();
    }

    public void deleteAllSessions() {
        ChatManager.getInstance().deleteAllSessions();
    }

    public void deleteAllChattings() {
        ChatManager.getInstance().deleteAllChattings();
    }

    public void registerSessionListener(SingleSessionListener listener) {
        ChatManager.getInstance().registerSingleSessionListener(listener);
    }

    public void unregisterSessionListener(SingleSessionListener listener) {
        ChatManager.getInstance().unregisterSingleSessionListener(listener);
    }

    /**
     * Shows a system notification for a message: its extra map's title and content when it has
     * them (pushed notices), else sender and text. A tap opens contentIntent, else the extra map's
     * link, else the app.
     */
    public void showNotification(Context context, Intent contentIntent, ChattingModel msg) {
        String title = MsgPackHelper.getStringValue(msg.msgMapExtra, "title");
        String content = MsgPackHelper.getStringValue(msg.msgMapExtra, "content");
        if (TextUtils.isEmpty(title)) {
            title = msg.fromNickName;
            content = msg.msgContent;
        }
        Intent intent = contentIntent;
        if (intent == null) {
            String link = MsgPackHelper.getStringValue(msg.msgMapExtra, "link");
            intent = TextUtils.isEmpty(link)
                    ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        new NotificationHelper(context).showNotification(notificationId(msg.sessionType, msg.sessionId),
                R.drawable.icon_launcher, R.drawable.icon_launcher, title, title, content, true, false, intent, 257);
    }

    /**
     * Removes the notification of a system session (type 1).
     */
    public void cancelNotification(long sessionId) {
        NotificationManager manager = (NotificationManager) AppInfo.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId((short) 1, sessionId));
    }

    private static int notificationId(short sessionType, long sessionId) {
        return IMV4Method.buildSessionKey(sessionType, sessionId).hashCode();
    }

    /**
     * Newest last message first.
     */
    public static void sortSessions(List<SessionModel> sessions) {
        Collections.sort(sessions, new Comparator<SessionModel>() {
            @Override
            public int compare(SessionModel a, SessionModel b) {
                return Long.compare(b.lastMsgTime, a.lastMsgTime);
            }
        });
    }

    /**
     * Readies a session list for the message screens: drops the sessions they don't show (the
     * unsupported ones and the chat room) and sorts the rest.
     */
    public static void prepareSessionList(List<SessionModel> sessions) {
        ChatRoomEditionHelper.removeUnsupportedSessions(sessions);
        Iterator<SessionModel> iterator = sessions.iterator();
        while (iterator.hasNext()) {
            if (ChatRoomManager.getInstance().isChatRoomSession(iterator.next())) {
                iterator.remove();
            }
        }
        sortSessions(sessions);
    }
}
