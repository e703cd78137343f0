package com.bramevo.international.ui.msg.controller.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.ActivityFragmentActive;

import java.util.ArrayList;
import java.util.List;

/**
 * The stranger message box. A stranger session is a private chat the login user has not written
 * in. Once the box is on, stranger sessions leave the conversation list and are gathered under one
 * box row (session type 6668); while it is off and many strangers are listed, the list offers a
 * banner to turn it on.
 */
public class MsgControllerUtils {
    private static final short MSG_BOX_SESSION_TYPE = 6668;
    /** Stranger sessions that make the list offer the box. */
    private static final int TOO_MANY_STRANGERS = 10;
    /** How long a closed banner stays away. */
    private static final long BANNER_PAUSE_MS = 24L * 60 * 60 * 1000;

    private static final MsgControllerUtils instance = new MsgControllerUtils();
    private int msgBoxUnreadNum;

    public interface MsgBoxListener {
        /**
         * status 1: split the strangers into the box; 2: show the banner; 0: list all sessions.
         */
        void onMsgBoxStatus(List<SessionModel> sessions, int status);
    }

    public static MsgControllerUtils getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppInfo.getAppContext().getSharedPreferences("msg_box", Context.MODE_PRIVATE);
    }

    /**
     * Tells the listener, while the screen is still active, how the list is to show its strangers.
     */
    public void checkMsgBoxStatus(ActivityFragmentActive active, List<SessionModel> sessions, MsgBoxListener listener) {
        int strangers = filterStrangerSessions(sessions).size();
        int status = 0;
        if (strangers > 0 && prefs().getBoolean("box_on", false)) {
            status = 1;
        } else if (strangers >= TOO_MANY_STRANGERS
                && System.currentTimeMillis() - prefs().getLong("check_time", 0) > BANNER_PAUSE_MS) {
            status = 2;
        }
        if (active.isActive()) {
            listener.onMsgBoxStatus(sessions, status);
        }
    }

    /**
     * Turns the box on (the user accepted the banner).
     */
    public void requestStrangerMsgSetting() {
        prefs().edit().putBoolean("box_on", true).apply();
    }

    /**
     * The banner may show again at once.
     */
    public void clearStrangerCheckTime() {
        prefs().edit().putLong("check_time", 0).apply();
    }

    /**
     * The banner was closed: it stays away for a day.
     */
    public void markStrangerCheckTime() {
        prefs().edit().putLong("check_time", System.currentTimeMillis()).apply();
    }

    public boolean isStrangerSession(SessionModel session) {
        return session != null && session.sessionType == 2 && !session.replied;
    }

    public boolean isMsgBoxSession(SessionModel session) {
        return session != null && session.sessionType == MSG_BOX_SESSION_TYPE;
    }

    public List<SessionModel> filterStrangerSessions(List<SessionModel> sessions) {
        List<SessionModel> strangers = new ArrayList<>();
        for (SessionModel session : sessions) {
            if (isStrangerSession(session)) {
                strangers.add(session);
            }
        }
        return strangers;
    }

    /**
     * [0]: the other sessions, then the box row carrying the newest stranger message and the
     * strangers' unread count (sorted); [1]: the strangers.
     */
    public List<List<SessionModel>> splitStrangerSessions(List<SessionModel> sessions) {
        List<SessionModel> visible = new ArrayList<>();
        List<SessionModel> strangers = new ArrayList<>();
        for (SessionModel session : sessions) {
            if (isStrangerSession(session)) {
                strangers.add(session);
            } else {
                visible.add(session);
            }
        }
        if (!strangers.isEmpty()) {
            SessionModel newest = strangers.get(0);
            for (SessionModel session : strangers) {
                if (session.lastMsgTime > newest.lastMsgTime) {
                    newest = session;
                }
            }
            SessionModel box = newest.clone();
            box.sessionType = MSG_BOX_SESSION_TYPE;
            box.sessionId = 0;
            box.sessionSettingModel = null;
            setMsgBoxUnreadNum(countUnreadCounts(strangers)[1]);
            box.noReadMsgCount = msgBoxUnreadNum;
            visible.add(box);
            ChatHelperV4.sortSessions(visible);
        }
        List<List<SessionModel>> split = new ArrayList<>();
        split.add(visible);
        split.add(strangers);
        return split;
    }

    /**
     * Unread messages: [0] in the other sessions, [1] in stranger sessions.
     */
    public int[] countUnreadCounts(List<SessionModel> sessions) {
        int[] counts = new int[2];
        for (SessionModel session : sessions) {
            counts[isStrangerSession(session) ? 1 : 0] += session.noReadMsgCount;
        }
        return counts;
    }

    /**
     * The unread count shown on the box row.
     */
    public void setMsgBoxUnreadNum(int unreadNum) {
        msgBoxUnreadNum = unreadNum;
    }

    /**
     * Takes the sessions off the list; their messages stay.
     */
    public void hideSessions(List<SessionModel> sessions) {
        for (SessionModel session : sessions) {
            ChatManager.getInstance().deleteSession(session.sessionType, session.sessionId);
        }
    }

    public void deleteSessionsAndChattings(List<SessionModel> sessions) {
        for (SessionModel session : sessions) {
            ChatManager.getInstance().deleteSessionAndChatting(session.sessionType, session.sessionId);
        }
    }
}
