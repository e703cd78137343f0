/*
 * Reads and writes per-session settings in a SQLite table through one shared instance. Rows are
 * keyed by user, session type and session id, so saving the same three values again replaces the
 * row. Every read goes through query, filtered by the login user's uid as text, and turns each row
 * back into a SessionSettingModel.
 */
package com.bramevo.international.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bramevo.android.chat.model.SessionSettingBaseModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.international.db.model.SessionSettingModel;
import com.bramevo.international.ui.msg.controller.tools.IMV4Method;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.StringDealwith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps session settings in a SQLite table, one row per login user (load_name) and session.
 * Reads return the login user's rows.
 */
public class SessionSettingDao {
    private static final String TABLE = "session_setting";
    private static SessionSettingDao instance;
    private final SQLiteOpenHelper helper;

    private SessionSettingDao() {
        // Nothing is opened until the first read or write asks the helper for the database.
        helper = new SQLiteOpenHelper(AppInfo.getAppContext(), "session_setting.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The three-column key allows at most one row per user and session; the replace in
                // saveSessionSetting and the single result of getSessionSetting rely on it.
                db.execSQL("CREATE TABLE " + TABLE + " (load_name INTEGER, session_type INTEGER, session_id INTEGER,"
                        + " remind_audio INTEGER, session_note TEXT, PRIMARY KEY (load_name, session_type, session_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * synchronized so the first concurrent callers share one instance.
     */
    public static synchronized SessionSettingDao getInstance() {
        if (instance == null) {
            instance = new SessionSettingDao();
        }
        return instance;
    }

    /**
     * The login user's settings keyed by session key ("type_id").
     */
    public Map<String, SessionSettingBaseModel> getSessionSettingMap() {
        Map<String, SessionSettingBaseModel> map = new HashMap<>();
        for (SessionSettingModel model : query("load_name = ?", loginUid())) {
            // Keys are built from type and id only, which is enough since every row read here has
            // the same load_name.
            map.put(IMV4Method.buildSessionKey(model.getSessionType(), model.getSessionId()), model);
        }
        return map;
    }

    public List<SessionSettingModel> getSessionSettingsByType(short sessionType) {
        return query("load_name = ? AND session_type = ?", loginUid(), String.valueOf(sessionType));
    }

    /**
     * The login user's setting of one session, or null if none is stored.
     */
    public SessionSettingModel getSessionSetting(short sessionType, long sessionId) {
        List<SessionSettingModel> list = query("load_name = ? AND session_type = ? AND session_id = ?",
                loginUid(), String.valueOf(sessionType), String.valueOf(sessionId));
        // The key lets at most one row match, so the first is the only one.
        return list.isEmpty() ? null : list.get(0);
    }

    public void saveSessionSetting(SessionSettingModel model) {
        ContentValues values = new ContentValues();
        // load_name comes from the model, not from loginUid, so a row saved under another uid is
        // not returned by the reads here.
        values.put("load_name", model.getLoadName());
        values.put("session_type", model.getSessionType());
        values.put("session_id", model.getSessionId());
        values.put("remind_audio", model.getRemindAudio());
        values.put("session_note", model.getSessionNote());
        // CONFLICT_REPLACE deletes the old row and inserts this one, so every column takes the
        // model's value; a null note in the model clears the stored note.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<SessionSettingModel> query(String selection, String... args) {
        List<SessionSettingModel> list = new ArrayList<>();
        // No order is requested, so rows come back in whatever order SQLite returns them.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                SessionSettingModel model = new SessionSettingModel();
                model.setLoadName(cursor.getLong(cursor.getColumnIndex("load_name")));
                model.setSessionType(cursor.getShort(cursor.getColumnIndex("session_type")));
                model.setSessionId(cursor.getLong(cursor.getColumnIndex("session_id")));
                model.setRemindAudio(cursor.getInt(cursor.getColumnIndex("remind_audio")));
                model.setSessionNote(cursor.getString(cursor.getColumnIndex("session_note")));
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String loginUid() {
        // The uid goes through StringDealwith.parseLongOrDefault with 0L as fallback and back to
        // text, so it is compared as a decimal number against the INTEGER column.
        return String.valueOf(StringDealwith.parseLongOrDefault(UserInfo.getInstance().getLoginResult().getUid(), 0L));
    }
}
