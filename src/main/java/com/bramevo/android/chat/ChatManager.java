/*
 * Runs the login user's IM traffic on one chat thread: public methods queue lambdas there, most
 * through inStore, which opens the per-uid SQLite file and loads its sessions table into the
 * sessions map. saveSession and removeSession keep that map and the table in step, while
 * loadedMessages holds the shown messages of each on-screen session. A self-rescheduling poll
 * fetches new messages from the saved since cursor and routes each one through receive. Status and
 * session-list updates are posted to the UI handler; content and single-session listeners run on
 * the chat thread. The store needs context set and a logged-in uid.
 */
package com.bramevo.android.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bramevo.android.chat.listener.FetchDataListener;
import com.bramevo.android.chat.listener.LoadListener;
import com.bramevo.android.chat.listener.MsgContentListener;
import com.bramevo.android.chat.listener.SingleSessionListener;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.chat.model.SessionProfileModel;
import com.bramevo.android.chat.model.SessionSettingBaseModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.international.chatroom.ChatRoomManager;
import com.bramevo.international.db.SessionSettingDao;
import com.bramevo.international.db.model.SessionSettingModel;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.ui.msg.controller.tools.IMV4Method;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.StringDealwith;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The IM client. It keeps the login user's sessions and messages in a SQLite store on the device
 * (one file per user), sends messages to the IM server and polls it for new ones, keeps unread
 * counts, and tells listeners about every change.
 * <p>
 * IM server protocol (JSON replies {"code":200,"message":"","data":[...]}, below the base URL):
 * POST /im/send (session_type, session_id, msg_type, content, extra) answers data[0] {msg_id,
 * timestamp}; GET /im/messages?since=id answers the user's messages with a larger msg_id, oldest
 * first, each {msg_id, session_type, session_id, msg_type, content, extra, timestamp, from_id,
 * from_name, from_avatar, from_vbadge}; POST /im/room (cid, 0 = leave) makes the user a member of
 * a chat room, whose messages are then delivered to it. The user is known by the Authorization
 * header (the access token).
 * <p>
 * Storage and network work runs in order on one chat thread; public methods hand their work to
 * it and return at once.
 */
public class ChatManager {
    /** The application context, set when the IM service starts. */
    public static Context context;

    /**
     * Eager singleton; its chat thread and HTTP client live as long as the process.
     */
    private static final ChatManager instance = new ChatManager();

    /**
     * Delay between successful polls; a failed poll or a store that could not be opened waits
     * RETRY_INTERVAL_MS instead.
     */
    private static final long POLL_INTERVAL_MS = 1000;
    private static final long RETRY_INTERVAL_MS = 3000;
    /** Chat-room control messages the server sends; they are handed on, not stored. */
    private static final short MSG_TYPE_ROOM_INVITE = 201;
    /**
     * Messages of both types skip the session, unread and loaded-list handling in receive, but
     * their msg_id still advances the since cursor in poll.
     */
    private static final short MSG_TYPE_ROOM_COUNT = 202;

    /**
     * setStatus is only given these values; deliverStatus maps 1 to 3 to their own callbacks and
     * everything else, including 0, to onUIDisconnected.
     */
    private static final int STATUS_DISCONNECTED = 0;
    private static final int STATUS_CONNECTING = 1;
    /**
     * Set by poll when a non-empty batch arrives while not yet connected; the same poll then ends
     * with CONNECTED.
     */
    private static final int STATUS_RECEIVING = 2;
    private static final int STATUS_CONNECTED = 3;

    /**
     * A single thread runs every queued task, the poll included, one at a time, so the plain
     * fields below need no locking.
     */
    private final ScheduledExecutorService chatThread = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "chat");
        thread.setDaemon(true);
        return thread;
    });
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Used to parse the extra JSON string into a Map in parseMessage and readMessage.
     */
    private final Gson gson = new Gson();

    /**
     * CopyOnWriteArrayList lets the chat thread iterate while other threads register or
     * unregister.
     */
    private final List<StableSessionListListener> sessionListeners = new CopyOnWriteArrayList<>();
    private final List<StableIMConnectListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<SingleSessionListener> singleSessionListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the session key; a key being present means that session is on screen, which receive
     * uses to count new messages as read rather than unread.
     */
    private final Map<String, List<MsgContentListener>> contentListeners = new ConcurrentHashMap<>();

    /**
     * Empty means logged out; connect and poll check it, and call sends it as the Authorization
     * header.
     */
    private volatile String token = "";
    private volatile String language = "";
    /**
     * Written on the chat thread by setStatus and read by registerIMStatusListener on the caller's
     * thread, hence volatile.
     */
    private volatile int status = STATUS_DISCONNECTED;

    // The fields below are used on the chat thread only (sessions is also read by getSnapSessionModel).
    private final Map<String, SessionModel> sessions = new ConcurrentHashMap<>();
    /**
     * Per session key, the messages loaded so far in ascending local id; the first entry is the
     * cursor for the next older page.
     */
    private final Map<String, List<ChattingModel>> loadedMessages = new ConcurrentHashMap<>();
    /**
     * Null while no store is open; openStore sets it and closeStore closes and clears it.
     */
    private SQLiteDatabase db;
    /**
     * The uid the open store belongs to, 0 when closed; openStore compares it with the login uid
     * to decide whether to swap stores.
     */
    private long storeUid;
    /**
     * Holds the since cursor of the open store's user.
     */
    private SharedPreferences syncPrefs;
    /**
     * The next scheduled poll, replaced each time poll reschedules itself; cancelPoll drops it.
     */
    private ScheduledFuture<?> pollFuture;
    /**
     * The chat room the user is in, 0 for none; disconnect and switchRoomChat read it to leave or
     * replace the room.
     */
    private long roomId;

    public static ChatManager getInstance() {
        return instance;
    }

    // ---------------------------------------------------------------- service

    /**
     * Starts talking to the IM server for the login user (called when the IM service starts).
     */
    void connect() {
        // Read here, on the caller's thread, so the first poll already sends the current language.
        language = AppMethods.getLanguage();
        chatThread.execute(() -> {
            // A pending poll is dropped first, so repeated connect calls leave a single poll
            // chain.
            cancelPoll();
            // A token cleared between queueing and running turns this into a plain change to
            // disconnected with no poll.
            if (TextUtils.isEmpty(token)) {
                setStatus(STATUS_DISCONNECTED);
            } else {
                setStatus(STATUS_CONNECTING);
                // Zero delay still queues the first poll behind tasks already waiting on the chat
                // thread.
                pollFuture = chatThread.schedule(this::poll, 0, TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * Stops polling, leaves the chat room and closes the user's store (called when the IM service
     * stops and on logout).
     */
    void disconnect() {
        // Captured on the caller's thread, so the room-leave request uses the token as it is at
        // this call, not when the task runs.
        final String lastToken = token;
        chatThread.execute(() -> {
            cancelPoll();
            // The leave request is skipped without a room or token; a failed request is only
            // logged, so the store still closes.
            if (roomId != 0 && !TextUtils.isEmpty(lastToken)) {
                try {
                    call(lastToken, "/im/room", new FormBody.Builder().add("cid", "0").build());
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when the leave request failed.
            roomId = 0;
            // Closing empties sessions and loadedMessages, so the notify below hands each session
            // listener an empty list.
            closeStore();
            setStatus(STATUS_DISCONNECTED);
            notifySessionListeners();
        });
    }

    /**
     * The login user's access token; an empty token logs the IM client out, a new one connects it
     * again if the IM service has been started.
     */
    public void updateUserToken(String accessToken) {
        // Null is treated like an empty token, i.e. logged out.
        token = accessToken == null ? "" : accessToken;
        // Before startIMService sets context the token is only stored; the next connect picks it
        // up.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            disconnect();
        } else {
            connect();
        }
    }

    /**
     * Reads the app language again; it goes to the IM server with every request.
     */
    public void initLanguage() {
        language = AppMethods.getLanguage();
    }

    // ---------------------------------------------------------------- listeners

    public void registerSessionListener(final StableSessionListListener listener) {
        // Registration takes effect at once; the first list is built on the chat thread after
        // openStore, so it reflects the current login user's store.
        sessionListeners.add(listener);
        chatThread.execute(() -> {
            // When this opens a new store it notifies every session listener itself, so this
            // listener can get the list twice; with no login it gets an empty list.
            openStore();
            deliverSessions(listener);
        });
    }

    public void unregisterSessionListener(StableSessionListListener listener) {
        // A list already posted to the UI handler is not delivered to it, because deliverSessions
        // checks membership before delivering.
        sessionListeners.remove(listener);
    }

    /**
     * Also told about each changed session; used for single system sessions.
     */
    public void registerSingleSessionListener(SingleSessionListener listener) {
        singleSessionListeners.add(listener);
    }

    public void unregisterSingleSessionListener(SingleSessionListener listener) {
        singleSessionListeners.remove(listener);
    }

    public void registerIMStatusListener(final StableIMConnectListener listener) {
        // Duplicate registrations are ignored; contains compares with equals.
        if (statusListeners.contains(listener)) {
            return;
        }
        statusListeners.add(listener);
        // The current status is replayed once, so a new listener need not wait for the next
        // change.
        final int current = status;
        AppInfo.getUIHandler().post(() -> deliverStatus(listener, current));
    }

    public void unregisterIMStatusListener(StableIMConnectListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * A listener on a session means it is on screen: its unread count is cleared, and messages
     * arriving while it is registered count as read and are added to its loaded list. It receives
     * the loaded messages at once if there are any.
     */
    public void registerMsgContentListener(final short sessionType, final long sessionId, final MsgContentListener listener) {
        // The same key indexes contentListeners, loadedMessages and sessions.
        final String key = IMV4Method.buildSessionKey(sessionType, sessionId);
        List<MsgContentListener> list = contentListeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            contentListeners.put(key, list);
        }
        // Added before the task runs, so messages received meanwhile already count as read for
        // this session.
        list.add(listener);
        chatThread.execute(() -> {
            // Clearing unread here is what marks an opened session read, including its @-mention
            // marker.
            clearUnread(sessionType, sessionId);
            List<ChattingModel> loaded = loadedMessages.get(key);
            // An empty list marks the session as loaded, so new messages are appended to it; if
            // one arrives before the first load, that load pages from below it.
            if (loaded == null) {
                loadedMessages.put(key, new ArrayList<>());
            } else if (!loaded.isEmpty()) {
                // A copy, so the listener's list does not change under it when the chat thread
                // adds messages later.
                listener.onMsgDataChanged(new ArrayList<>(loaded));
            }
        });
    }

    /**
     * When the last listener of a session goes, its loaded messages are dropped; the next
     * listener starts again from the newest page.
     */
    public void unregisterMsgContentListener(short sessionType, long sessionId, MsgContentListener listener) {
        final String key = IMV4Method.buildSessionKey(sessionType, sessionId);
        List<MsgContentListener> list = contentListeners.get(key);
        if (list != null) {
            list.remove(listener);
            // Removed from the map at once, so receive counts new messages for this session as
            // unread from now on.
            if (list.isEmpty()) {
                contentListeners.remove(key);
                chatThread.execute(() -> {
                    // Re-checked on the chat thread: a listener registered in between keeps the
                    // loaded list.
                    if (!contentListeners.containsKey(key)) {
                        loadedMessages.remove(key);
                    }
                });
            }
        }
    }

    public void triggerSessionListNotify() {
        chatThread.execute(this::notifySessionListeners);
    }

    // ---------------------------------------------------------------- sessions

    /**
     * A copy of the session as currently held in memory, or null.
     */
    public SessionModel getSnapSessionModel(short sessionType, long sessionId) {
        // Not routed through the chat thread, so it returns at once with whatever the map holds;
        // it is also null when no store is open.
        SessionModel session = sessions.get(IMV4Method.buildSessionKey(sessionType, sessionId));
        return session == null ? null : session.clone();
    }

    /**
     * Sets the name, avatar and badge a session is shown with; a session not yet stored is created
     * (it is listed once it has a message).
     */
    public void updateSessionInfoData(final short sessionType, final long sessionId, final SessionProfileModel profile) {
        // Dropped when no user is logged in, because inStore runs work only with an open store.
        inStore(() -> {
            SessionModel session = getOrCreateSession(sessionType, sessionId);
            // For session type 2, receive overwrites these with the sender's fields on each
            // incoming message.
            session.nickName = profile.nickname;
            session.avatar = profile.avatar;
            session.vBadge = profile.vBadge;
            // saveSession replaces the row keyed by session type and id, so new and existing
            // sessions are written the same way.
            saveSession(session);
            notifySessionChanged(session);
        });
    }

    public void clearSessionUnread(final short sessionType, final long sessionId) {
        // Not wrapped in inStore because clearUnread opens the store itself and returns when that
        // fails.
        chatThread.execute(() -> clearUnread(sessionType, sessionId));
    }

    public void clearAllSessionUnread() {
        inStore(() -> {
            // Every held session is rewritten, including unlisted ones without a message, each
            // with its own MAX(msg_id) query.
            for (SessionModel session : sessions.values()) {
                markRead(session);
                saveSession(session);
            }
            notifySessionListeners();
        });
    }

    /**
     * Removes the session from the list; its messages stay and show again if it comes back.
     */
    public void deleteSession(final short sessionType, final long sessionId) {
        inStore(() -> {
            // A later message recreates the session through getOrCreateSession with zero unread
            // and no stored name.
            removeSession(sessionType, sessionId);
            notifySessionListeners();
        });
    }

    public void deleteSessionAndChatting(final short sessionType, final long sessionId) {
        inStore(() -> {
            removeSession(sessionType, sessionId);
            // removeMessages empties the loaded list and notifies its listeners only if that
            // session's messages are loaded.
            removeMessages(sessionType, sessionId);
            notifySessionListeners();
        });
    }

    public void deleteAllSessions() {
        inStore(() -> {
            // Messages are kept; a later message or send recreates each session.
            db.delete("sessions", null, null);
            sessions.clear();
            notifySessionListeners();
        });
    }

    /**
     * Deletes every session and every message of the login user.
     */
    public void deleteAllChattings() {
        inStore(() -> {
            db.delete("sessions", null, null);
            db.delete("messages", null, null);
            sessions.clear();
            // Loaded lists are replaced by empty ones, not removed, so on-screen sessions stay
            // loaded and keep receiving new messages.
            for (String key : loadedMessages.keySet()) {
                loadedMessages.put(key, new ArrayList<>());
                notifyContentListeners(key);
            }
            notifySessionListeners();
        });
    }

    /**
     * Hands the session's stored setting (a SessionSettingModel, or null) to the listener on the
     * chat thread.
     */
    public void getSessionSettingModel(final short sessionType, final long sessionId, final FetchDataListener listener) {
        // The listener runs on the chat thread, not the UI thread, and the store need not be open.
        chatThread.execute(() -> listener.onFetchData(SessionSettingDao.getInstance().getSessionSetting(sessionType, sessionId)));
    }

    public void setSessionSetting(final short sessionType, final long sessionId, final SessionSettingBaseModel setting) {
        chatThread.execute(() -> {
            // setting must be a SessionSettingModel; it is saved through the DAO whether or not
            // the session is held.
            SessionSettingDao.getInstance().saveSessionSetting((SessionSettingModel) setting);
            SessionModel session = sessions.get(IMV4Method.buildSessionKey(sessionType, sessionId));
            // Only a session already held gets the setting in memory; getOrCreateSession reads it
            // from the DAO for later ones.
            if (session != null) {
                session.sessionSettingModel = setting;
                notifySessionChanged(session);
            }
        });
    }

    // ---------------------------------------------------------------- messages

    /**
     * Loads the next page of older messages of a session (the newest page the first time) and
     * gives the whole loaded list to the session's listeners, then tells the load listener.
     */
    public void loadSessionMsgList(final short sessionType, final long sessionId, final int size, final LoadListener listener) {
        chatThread.execute(() -> {
            // Unlike inStore, a missing login is reported to the load listener as a failure.
            if (!openStore()) {
                listener.onLoadFailed("not logged in");
                return;
            }
            String key = IMV4Method.buildSessionKey(sessionType, sessionId);
            List<ChattingModel> loaded = loadedMessages.get(key);
            if (loaded == null) {
                loaded = new ArrayList<>();
                loadedMessages.put(key, loaded);
            }
            // Example: loaded holds local ids 40 to 59, so the query takes rows with local_id
            // below 40; an empty list uses Long.MAX_VALUE to get the newest rows.
            long before = loaded.isEmpty() ? Long.MAX_VALUE : loaded.get(0).msgLocalId;
            List<ChattingModel> page = new ArrayList<>();
            // Descending local_id with the limit size picks the size newest rows below the cursor;
            // an empty page still notifies.
            Cursor cursor = db.query("messages", null, "session_type = ? AND session_id = ? AND local_id < ?",
                    new String[]{String.valueOf(sessionType), String.valueOf(sessionId), String.valueOf(before)},
                    null, null, "local_id DESC", String.valueOf(size));
            try {
                while (cursor.moveToNext()) {
                    page.add(readMessage(cursor));
                }
            } finally {
                cursor.close();
            }
            // With size 20, rows 39 down to 20 are reversed to 20 up to 39 and put in front,
            // keeping loaded in ascending local id order.
            Collections.reverse(page);
            loaded.addAll(0, page);
            notifyContentListeners(key);
            // Called on the chat thread after the content listeners were told.
            listener.onLoadSuccess();
        });
    }

    /**
     * Stores an outgoing message (or, with resend, marks a failed one as sending again), sends it
     * to the IM server and records the result: state 2 with the server's id, or 6 on failure.
     */
    public void sendMessage(final ChattingModel msg, final boolean resend) {
        inStore(() -> {
            // State 1 is stored and put in the loaded list, but content listeners are told only
            // after the server call returns.
            msg.msgStateCode = 1;
            if (resend) {
                // Resend rewrites the existing row by msgLocalId; a first send inserts a row and
                // sets msgLocalId.
                updateMessageRow(msg);
            } else {
                storeMessage(msg);
            }
            SessionModel session = getOrCreateSession(msg.sessionType, msg.sessionId);
            // Only sending sets replied; receive does not touch it.
            session.replied = true;
            setLastMessage(session, msg);
            saveSession(session);
            putLoadedMessage(msg);
            notifySessionChanged(session);

            // getMsgExtra is called only when msgMapExtra is set; otherwise extra goes as an empty
            // string.
            FormBody.Builder body = new FormBody.Builder()
                    .add("session_type", String.valueOf(msg.sessionType))
                    .add("session_id", String.valueOf(msg.sessionId))
                    .add("msg_type", String.valueOf(msg.msgType))
                    .add("content", msg.msgContent == null ? "" : msg.msgContent)
                    .add("extra", msg.msgMapExtra == null ? "" : msg.getMsgExtra());
            try {
                // A missing msg_id or an empty data array throws a RuntimeException and ends in
                // state 6 like a network error.
                JsonObject sent = call(token, "/im/send", body.build()).get(0).getAsJsonObject();
                msg.msgId = sent.get("msg_id").getAsLong();
                msg.msgStateCode = 2;
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                msg.msgStateCode = 6;
            }
            // The row and loaded entry are written again with the final state and server id;
            // putLoadedMessage finds the entry by msgLocalId and replaces it.
            updateMessageRow(msg);
            putLoadedMessage(msg);
            notifyContentListeners(IMV4Method.buildSessionKey(msg.sessionType, msg.sessionId));
        });
    }

    /**
     * Stores a message that is not sent (a local notice) as the newest of its session.
     */
    public void saveMessage(final ChattingModel msg) {
        inStore(() -> {
            // Stored straight as state 2 and never sent; msgId stays whatever the caller set.
            msg.msgStateCode = 2;
            storeMessage(msg);
            SessionModel session = getOrCreateSession(msg.sessionType, msg.sessionId);
            setLastMessage(session, msg);
            saveSession(session);
            // putLoadedMessage skips sessions that are not loaded.
            putLoadedMessage(msg);
            notifySessionChanged(session);
        });
    }

    /**
     * Sets a message's state (for example 5 once a voice message has been played).
     */
    public void updateMsgState(final ChattingModel msg, final short state) {
        // Set on the caller's thread before queueing, so the caller's object shows the new state
        // even if no store is open.
        msg.msgStateCode = state;
        inStore(() -> {
            updateMessageRow(msg);
            putLoadedMessage(msg);
            notifyContentListeners(IMV4Method.buildSessionKey(msg.sessionType, msg.sessionId));
        });
    }

    /**
     * Makes the login user a member of chat room cid on the IM server, whose messages then arrive
     * under session type 7; 0 leaves the current room. The previous room's session and messages
     * are dropped when the room changes.
     */
    public void switchRoomChat(final long cid) {
        inStore(() -> {
            // Switching from room A to room B deletes A's type 7 session and messages; re-entering
            // the same room keeps them, and cid 0 also drops the old room.
            if (roomId != 0 && roomId != cid) {
                removeSession((short) 7, roomId);
                removeMessages((short) 7, roomId);
                notifySessionListeners();
            }
            // Set before the request, so a failed join still counts as the current room for the
            // next switch or disconnect.
            roomId = cid;
            try {
                call(token, "/im/room", new FormBody.Builder().add("cid", String.valueOf(cid)).build());
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    // ---------------------------------------------------------------- polling

    private void poll() {
        // With no token the chain stops here without rescheduling; connect starts a new one.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // With no login yet the poll is retried after RETRY_INTERVAL_MS instead of stopping.
        if (!openStore()) {
            pollFuture = chatThread.schedule(this::poll, RETRY_INTERVAL_MS, TimeUnit.MILLISECONDS);
            return;
        }
        try {
            // since is the largest msg_id seen; the server returns only larger ids, so saving it
            // moves the next poll past this batch.
            long since = syncPrefs.getLong("since", 0);
            JsonArray data = call(token, "/im/messages?since=" + since, null);
            // RECEIVING is shown only before the connected state is reached; later batches arrive
            // without a status change.
            if (data.size() > 0 && status != STATUS_CONNECTED) {
                setStatus(STATUS_RECEIVING);
            }
            for (JsonElement element : data) {
                ChattingModel msg = parseMessage(element.getAsJsonObject());
                // Example: since 100 and a batch with ids 101, 105, 103 ends at 105, whatever the
                // order.
                since = Math.max(since, msg.msgId);
                // An exception from a message skips saving since, so the next poll asks again from
                // the last saved cursor.
                receive(msg);
            }
            // apply writes in the background; the cursor is read back from the same preferences by
            // the next poll.
            syncPrefs.edit().putLong("since", since).apply();
            if (data.size() > 0) {
                notifySessionListeners();
            }
            // setStatus ignores an unchanged value, so listeners hear of each change once, not of
            // every poll.
            setStatus(STATUS_CONNECTED);
            pollFuture = chatThread.schedule(this::poll, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
        } catch (IOException | RuntimeException e) {
            // Any network, parse or storage error counts as disconnected until a later poll
            // succeeds.
            setStatus(STATUS_DISCONNECTED);
            pollFuture = chatThread.schedule(this::poll, RETRY_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void cancelPoll() {
        // cancel(false) does not interrupt; on the single chat thread a running poll cannot
        // overlap this task anyway.
        if (pollFuture != null) {
            pollFuture.cancel(false);
            pollFuture = null;
        }
    }

    private void receive(final ChattingModel msg) {
        // Room control messages go to ChatRoomManager on the UI thread and never reach the store
        // or the session list.
        if (msg.msgType == MSG_TYPE_ROOM_INVITE) {
            AppInfo.getUIHandler().post(() -> ChatRoomManager.getInstance().addInviteMessage(msg));
            return;
        }
        if (msg.msgType == MSG_TYPE_ROOM_COUNT) {
            AppInfo.getUIHandler().post(() -> ChatRoomManager.getInstance().updateCurrentRoomPeopleNumber(msg));
            return;
        }
        msg.msgStateCode = 2;
        storeMessage(msg);
        SessionModel session = getOrCreateSession(msg.sessionType, msg.sessionId);
        // For session type 2 the session shows the latest sender's name, avatar and badge.
        if (msg.sessionType == 2) {
            session.nickName = msg.fromNickName;
            session.avatar = msg.fromAvatar;
            session.vBadge = msg.fromVBadge;
        }
        setLastMessage(session, msg);
        String key = IMV4Method.buildSessionKey(msg.sessionType, msg.sessionId);
        // A registered content listener means the session is on screen: the message counts as read
        // and no unread count or @ marker is added.
        if (contentListeners.containsKey(key)) {
            session.maxHasReadMsgID = msg.msgId;
        } else {
            session.noReadMsgCount++;
            // atMessageId keeps only the newest unread mention.
            if (mentionsLoginUser(msg)) {
                session.atMessageId = msg.msgId;
            }
        }
        saveSession(session);
        putLoadedMessage(msg);
        notifyContentListeners(key);
        // Single-session listeners are told here for each message; session listeners are notified
        // once per batch by poll.
        for (SingleSessionListener listener : singleSessionListeners) {
            listener.onSessionDataChanged(session.clone());
        }
    }

    /**
     * True for a text that carries an @-mention of the login user, written as
     * "@(name:...,id:hashed uid)".
     */
    private boolean mentionsLoginUser(ChattingModel msg) {
        // Only text messages (type 1) are checked; the id in the tag is EncryptTool.decodeIds of
        // the store uid, not the raw uid.
        return msg.msgType == 1 && msg.msgContent != null
                && msg.msgContent.contains(",id:" + EncryptTool.decodeIds(String.valueOf(storeUid)) + ")");
    }

    /**
     * Sends a request to the IM server and returns the data array of its reply; a reply code other
     * than 200 is an IOException. With a body it is a POST, else a GET.
     */
    private JsonArray call(String accessToken, String path, FormBody body) throws IOException {
        // The base URL is fetched from BluedHttpUrl on every call.
        Request.Builder request = new Request.Builder().url(BluedHttpUrl.getBaseUrl() + path)
                .header("Authorization", accessToken)
                .header("Accept-Language", language);
        if (body != null) {
            request.post(body);
        }
        // try-with-resources closes the response even when parsing throws.
        try (Response response = httpClient.newCall(request.build()).execute()) {
            // A body that is not a JSON object throws a RuntimeException, which every caller
            // catches together with IOException.
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            // Success is decided by the JSON code, not the HTTP status.
            if (reply.get("code").getAsInt() != 200) {
                throw new IOException(reply.get("code") + " " + reply.get("message"));
            }
            // A reply without data yields an empty array, so poll can iterate it; /im/send then
            // fails at get(0).
            return reply.has("data") ? reply.getAsJsonArray("data") : new JsonArray();
        }
    }

    private ChattingModel parseMessage(JsonObject json) {
        ChattingModel msg = new ChattingModel();
        // Every field is required: a missing one makes get return null and the read throws, which
        // poll treats as a failed poll.
        msg.msgId = json.get("msg_id").getAsLong();
        msg.sessionType = json.get("session_type").getAsShort();
        msg.sessionId = json.get("session_id").getAsLong();
        msg.msgType = json.get("msg_type").getAsShort();
        msg.msgContent = json.get("content").getAsString();
        // extra is a JSON string inside the JSON; an empty one leaves msgMapExtra unset.
        String extra = json.get("extra").getAsString();
        if (!TextUtils.isEmpty(extra)) {
            msg.msgMapExtra = gson.fromJson(extra, new TypeToken<Map<String, Object>>() {
            }.getType());
        }
        msg.msgTimestamp = json.get("timestamp").getAsLong();
        msg.fromId = json.get("from_id").getAsLong();
        msg.fromNickName = json.get("from_name").getAsString();
        msg.fromAvatar = json.get("from_avatar").getAsString();
        msg.fromVBadge = json.get("from_vbadge").getAsInt();
        // Distance is not part of the protocol, so incoming messages store it as empty.
        msg.fromDistance = "";
        return msg;
    }

    // ---------------------------------------------------------------- notifying

    private void setStatus(int newStatus) {
        // Repeated values are dropped, so polls that keep succeeding do not repost CONNECTED.
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        for (final StableIMConnectListener listener : statusListeners) {
            // Each listener gets a separate post carrying this value, so a later change cannot
            // alter what is delivered.
            AppInfo.getUIHandler().post(() -> deliverStatus(listener, newStatus));
        }
    }

    private static void deliverStatus(StableIMConnectListener listener, int status) {
        switch (status) {
            case STATUS_CONNECTING:
                listener.onUIConnecting();
                break;
            case STATUS_RECEIVING:
                listener.onUIReceiving();
                break;
            case STATUS_CONNECTED:
                listener.onUIConnected();
                break;
            default:
                listener.onUIDisconnected();
                break;
        }
    }

    /**
     * Single-session listeners are called synchronously on the chat thread, before the session
     * list is rebuilt and posted.
     */
    private void notifySessionChanged(SessionModel session) {
        for (SingleSessionListener listener : singleSessionListeners) {
            listener.onSessionDataChanged(session.clone());
        }
        notifySessionListeners();
    }

    private void notifySessionListeners() {
        for (StableSessionListListener listener : sessionListeners) {
            deliverSessions(listener);
        }
    }

    /**
     * Posts the listed sessions (those with a message), newest first, as fresh copies.
     */
    private void deliverSessions(final StableSessionListListener listener) {
        final List<SessionModel> list = new ArrayList<>();
        for (SessionModel session : sessions.values()) {
            // Sessions with lastMsgTime 0, such as those created only by a profile update, stay
            // hidden.
            if (session.lastMsgTime > 0) {
                list.add(session.clone());
            }
        }
        // Newest first by lastMsgTime; ties keep the map's iteration order.
        Collections.sort(list, new Comparator<SessionModel>() {
            @Override
            public int compare(SessionModel a, SessionModel b) {
                return Long.compare(b.lastMsgTime, a.lastMsgTime);
            }
        });
        // The list is built on the chat thread; the UI thread only receives it.
        AppInfo.getUIHandler().post(() -> {
            // Skips a listener that unregistered after the post was queued.
            if (sessionListeners.contains(listener)) {
                listener.onUISessionDataChanged(list);
            }
        });
    }

    private void notifyContentListeners(String key) {
        List<MsgContentListener> listeners = contentListeners.get(key);
        List<ChattingModel> loaded = loadedMessages.get(key);
        // Nothing is sent unless the session has both listeners and a loaded list.
        if (listeners == null || loaded == null) {
            return;
        }
        for (MsgContentListener listener : listeners) {
            // Each listener gets its own copy of the list.
            listener.onMsgDataChanged(new ArrayList<>(loaded));
        }
    }

    // ---------------------------------------------------------------- store

    /**
     * Runs the work on the chat thread once the login user's store is open; without a login it
     * does not run.
     */
    private void inStore(Runnable work) {
        chatThread.execute(() -> {
            // Work is dropped without notice when openStore fails.
            if (openStore()) {
                work.run();
            }
        });
    }

    /**
     * Opens the store of the login user (closing another user's) and lists its sessions; false
     * when nobody is logged in.
     */
    private boolean openStore() {
        // A uid that does not parse counts as 0, i.e. logged out.
        long uid = StringDealwith.parseLongOrDefault(UserInfo.getInstance().getLoginResult().getUid(), 0L);
        // With no login or no context any open store is closed, which clears the held sessions.
        if (uid == 0 || context == null) {
            closeStore();
            return false;
        }
        // Same user and an open store: nothing to load.
        if (db != null && uid == storeUid) {
            return true;
        }
        closeStore();
        // One database file per uid, for example chat_12345.db, so switching accounts switches
        // stores.
        db = new ChatDbHelper(context, "chat_" + uid + ".db").getWritableDatabase();
        storeUid = uid;
        syncPrefs = context.getSharedPreferences("chat_sync_" + uid, Context.MODE_PRIVATE);
        // Settings are read once and attached to each loaded session by its key.
        Map<String, SessionSettingBaseModel> settings = SessionSettingDao.getInstance().getSessionSettingMap();
        Cursor cursor = db.query("sessions", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                SessionModel session = readSession(cursor);
                String key = IMV4Method.buildSessionKey(session.sessionType, session.sessionId);
                session.sessionSettingModel = settings.get(key);
                sessions.put(key, session);
            }
        } finally {
            cursor.close();
        }
        // Each open of a new store republishes the session list.
        notifySessionListeners();
        return true;
    }

    private void closeStore() {
        if (db != null) {
            db.close();
            db = null;
        }
        storeUid = 0;
        // Clearing the maps ties them to the open store, so sessions of one user do not carry over
        // to the next.
        sessions.clear();
        loadedMessages.clear();
    }

    /**
     * A new session exists only in memory until saveSession writes it.
     */
    private SessionModel getOrCreateSession(short sessionType, long sessionId) {
        String key = IMV4Method.buildSessionKey(sessionType, sessionId);
        SessionModel session = sessions.get(key);
        if (session == null) {
            session = new SessionModel();
            session.sessionType = sessionType;
            session.sessionId = sessionId;
            session.sessionSettingModel = SessionSettingDao.getInstance().getSessionSetting(sessionType, sessionId);
            sessions.put(key, session);
        }
        return session;
    }

    private void clearUnread(short sessionType, long sessionId) {
        if (!openStore()) {
            return;
        }
        SessionModel session = sessions.get(IMV4Method.buildSessionKey(sessionType, sessionId));
        // Writes and notifies only when there is something to clear.
        if (session != null && (session.noReadMsgCount > 0 || session.atMessageId > 0)) {
            markRead(session);
            saveSession(session);
            notifySessionChanged(session);
        }
    }

    private void markRead(SessionModel session) {
        session.noReadMsgCount = 0;
        session.atMessageId = 0;
        // maxHasReadMsgID becomes the largest stored msg_id of the session.
        Cursor cursor = db.rawQuery("SELECT MAX(msg_id) FROM messages WHERE session_type = ? AND session_id = ?",
                new String[]{String.valueOf(session.sessionType), String.valueOf(session.sessionId)});
        try {
            if (cursor.moveToFirst()) {
                session.maxHasReadMsgID = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Sets the session's preview and sort time from the message; a lastMsgTime above 0 is what
     * lists the session.
     */
    private static void setLastMessage(SessionModel session, ChattingModel msg) {
        session.lastMsgContent = msg.msgContent;
        session.lastMsgType = msg.msgType;
        session.lastMsgTime = msg.msgTimestamp;
        session.lastMsgFromId = msg.fromId;
        session.lastMsgFromNickname = msg.fromNickName;
        session.lastMsgFromDistance = msg.fromDistance;
    }

    /**
     * Removed from memory and table; single-session listeners learn of it through
     * onSessionRemoved.
     */
    private void removeSession(short sessionType, long sessionId) {
        sessions.remove(IMV4Method.buildSessionKey(sessionType, sessionId));
        db.delete("sessions", "session_type = ? AND session_id = ?",
                new String[]{String.valueOf(sessionType), String.valueOf(sessionId)});
        for (SingleSessionListener listener : singleSessionListeners) {
            listener.onSessionRemoved(sessionType, sessionId);
        }
    }

    private void removeMessages(short sessionType, long sessionId) {
        db.delete("messages", "session_type = ? AND session_id = ?",
                new String[]{String.valueOf(sessionType), String.valueOf(sessionId)});
        String key = IMV4Method.buildSessionKey(sessionType, sessionId);
        // The loaded list is emptied rather than removed, so an open screen stays loaded.
        if (loadedMessages.containsKey(key)) {
            loadedMessages.put(key, new ArrayList<>());
            notifyContentListeners(key);
        }
    }

    /**
     * Adds the message to its session's loaded list, or replaces the entry with the same local id.
     */
    private void putLoadedMessage(ChattingModel msg) {
        // Only sessions with a loaded list keep messages in memory; others are read from the table
        // on load.
        List<ChattingModel> loaded = loadedMessages.get(IMV4Method.buildSessionKey(msg.sessionType, msg.sessionId));
        if (loaded == null) {
            return;
        }
        // Linear search by msgLocalId; a message not found is appended at the end as the newest.
        for (int i = 0; i < loaded.size(); i++) {
            if (loaded.get(i).msgLocalId == msg.msgLocalId) {
                loaded.set(i, msg);
                return;
            }
        }
        loaded.add(msg);
    }

    private void storeMessage(ChattingModel msg) {
        // insert returns the new row id, or -1 on failure, which becomes msgLocalId.
        msg.msgLocalId = db.insert("messages", null, messageValues(msg));
    }

    private void updateMessageRow(ChattingModel msg) {
        db.update("messages", messageValues(msg), "local_id = ?", new String[]{String.valueOf(msg.msgLocalId)});
    }

    private static ContentValues messageValues(ChattingModel msg) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msg.msgId);
        values.put("session_type", msg.sessionType);
        values.put("session_id", msg.sessionId);
        values.put("msg_type", msg.msgType);
        values.put("content", msg.msgContent);
        values.put("extra", msg.getMsgExtra());
        values.put("state", msg.msgStateCode);
        values.put("timestamp", msg.msgTimestamp);
        values.put("from_id", msg.fromId);
        values.put("from_name", msg.fromNickName);
        values.put("from_avatar", msg.fromAvatar);
        values.put("from_vbadge", msg.fromVBadge);
        values.put("from_distance", msg.fromDistance);
        return values;
    }

    private ChattingModel readMessage(Cursor cursor) {
        ChattingModel msg = new ChattingModel();
        // local_id is the key loadSessionMsgList pages by and putLoadedMessage matches on.
        msg.msgLocalId = cursor.getLong(cursor.getColumnIndex("local_id"));
        msg.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
        msg.sessionType = cursor.getShort(cursor.getColumnIndex("session_type"));
        msg.sessionId = cursor.getLong(cursor.getColumnIndex("session_id"));
        msg.msgType = cursor.getShort(cursor.getColumnIndex("msg_type"));
        msg.msgContent = cursor.getString(cursor.getColumnIndex("content"));
        String extra = cursor.getString(cursor.getColumnIndex("extra"));
        if (!TextUtils.isEmpty(extra)) {
            msg.msgMapExtra = gson.fromJson(extra, new TypeToken<Map<String, Object>>() {
            }.getType());
        }
        msg.msgStateCode = cursor.getShort(cursor.getColumnIndex("state"));
        msg.msgTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        msg.fromId = cursor.getLong(cursor.getColumnIndex("from_id"));
        msg.fromNickName = cursor.getString(cursor.getColumnIndex("from_name"));
        msg.fromAvatar = cursor.getString(cursor.getColumnIndex("from_avatar"));
        msg.fromVBadge = cursor.getInt(cursor.getColumnIndex("from_vbadge"));
        msg.fromDistance = cursor.getString(cursor.getColumnIndex("from_distance"));
        return msg;
    }

    /**
     * Session type and id form the primary key, so CONFLICT_REPLACE makes this an
     * insert-or-replace.
     */
    private void saveSession(SessionModel session) {
        ContentValues values = new ContentValues();
        values.put("session_type", session.sessionType);
        values.put("session_id", session.sessionId);
        values.put("nickname", session.nickName);
        values.put("avatar", session.avatar);
        values.put("vbadge", session.vBadge);
        values.put("unread", session.noReadMsgCount);
        values.put("max_read_id", session.maxHasReadMsgID);
        values.put("at_message_id", session.atMessageId);
        // Stored as 1 or 0; readSession reads any value other than 1 as false.
        values.put("replied", session.replied ? 1 : 0);
        values.put("last_content", session.lastMsgContent);
        values.put("last_type", session.lastMsgType);
        values.put("last_time", session.lastMsgTime);
        values.put("last_from_id", session.lastMsgFromId);
        values.put("last_from_name", session.lastMsgFromNickname);
        values.put("last_from_distance", session.lastMsgFromDistance);
        db.insertWithOnConflict("sessions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static SessionModel readSession(Cursor cursor) {
        SessionModel session = new SessionModel();
        session.sessionType = cursor.getShort(cursor.getColumnIndex("session_type"));
        session.sessionId = cursor.getLong(cursor.getColumnIndex("session_id"));
        session.nickName = cursor.getString(cursor.getColumnIndex("nickname"));
        session.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        session.vBadge = cursor.getInt(cursor.getColumnIndex("vbadge"));
        session.noReadMsgCount = cursor.getInt(cursor.getColumnIndex("unread"));
        session.maxHasReadMsgID = cursor.getLong(cursor.getColumnIndex("max_read_id"));
        session.atMessageId = cursor.getLong(cursor.getColumnIndex("at_message_id"));
        session.replied = cursor.getInt(cursor.getColumnIndex("replied")) == 1;
        session.lastMsgContent = cursor.getString(cursor.getColumnIndex("last_content"));
        session.lastMsgType = cursor.getShort(cursor.getColumnIndex("last_type"));
        session.lastMsgTime = cursor.getLong(cursor.getColumnIndex("last_time"));
        session.lastMsgFromId = cursor.getLong(cursor.getColumnIndex("last_from_id"));
        session.lastMsgFromNickname = cursor.getString(cursor.getColumnIndex("last_from_name"));
        session.lastMsgFromDistance = cursor.getString(cursor.getColumnIndex("last_from_distance"));
        return session;
    }

    /**
     * The two tables of a user's store.
     */
    private static class ChatDbHelper extends SQLiteOpenHelper {
        ChatDbHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT gives each stored message a growing local_id, which orders and pages
            // messages.
            db.execSQL("CREATE TABLE messages (local_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                    + " session_type INTEGER, session_id INTEGER, msg_type INTEGER, content TEXT, extra TEXT,"
                    + " state INTEGER, timestamp INTEGER, from_id INTEGER, from_name TEXT, from_avatar TEXT,"
                    + " from_vbadge INTEGER, from_distance TEXT)");
            // The composite primary key is what the CONFLICT_REPLACE in saveSession relies on.
            db.execSQL("CREATE TABLE sessions (session_type INTEGER, session_id INTEGER, nickname TEXT, avatar TEXT,"
                    + " vbadge INTEGER, unread INTEGER, max_read_id INTEGER, at_message_id INTEGER, replied INTEGER,"
                    + " last_content TEXT, last_type INTEGER, last_time INTEGER, last_from_id INTEGER,"
                    + " last_from_name TEXT, last_from_distance TEXT, PRIMARY KEY (session_type, session_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
