package com.bramevo.international.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.provider.UserAccountsManager;

/**
 * Saved accounts: the one logged in now (restored at start) and the earlier ones, whose names
 * the login screens fill in.
 */
public class UserAccountsVDao {

    private static final String TABLE = UserAccountsManager.TABLE;
    private static UserAccountsVDao instance;

    private final UserAccountsManager database = new UserAccountsManager(AppInfo.getAppContext());

    public static synchronized UserAccountsVDao getInstance() {
        if (instance == null) {
            instance = new UserAccountsVDao();
        }
        return instance;
    }

    /** Stores the account (replacing the row of the same name and type) as the one logged in now. */
    public synchronized void saveAccount(UserAccountsModel model) {
        ContentValues values = new ContentValues();
        values.put("username", model.getUsername());
        values.put("login_type", model.getLoginType());
        values.put("password_sha", model.getPasswordSha());
        values.put("access_token", model.getAccessToken());
        values.put("uid", model.getUid());
        values.put("login_result", model.getLoginresult());
        values.put("extra", model.getExtra());
        values.put("last_handle_time", model.getLastHandleTime());
        values.put("is_current", 1);
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            clearCurrentLogin();
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The account logged in now, or null. */
    public UserAccountsModel getCurrentAccount() {
        return queryOne("is_current = 1", null);
    }

    /** The most recently used account of the type (0 email, 1 mobile, 2 third party, 3 fast), or null. */
    public UserAccountsModel getAccountByType(int loginType) {
        return queryOne("login_type = ?", new String[]{String.valueOf(loginType)});
    }

    /** The most recently used account of any type, or null. */
    public UserAccountsModel getLastAccount() {
        return queryOne(null, null);
    }

    /** No account is logged in any more. */
    public synchronized void clearCurrentLogin() {
        ContentValues values = new ContentValues();
        values.put("is_current", 0);
        database.getWritableDatabase().update(TABLE, values, null, null);
    }

    /** Forgets every saved password hash, token and login reply; the account names stay. */
    public synchronized void clearAccountTokens() {
        ContentValues values = new ContentValues();
        values.put("password_sha", "");
        values.put("access_token", "");
        values.put("login_result", "");
        database.getWritableDatabase().update(TABLE, values, null, null);
    }

    private synchronized UserAccountsModel queryOne(String selection, String[] args) {
        Cursor cursor = database.getReadableDatabase().query(TABLE, null, selection, args, null, null,
                "last_handle_time DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserAccountsModel model = new UserAccountsModel();
            model.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
            model.setLoginType(cursor.getInt(cursor.getColumnIndexOrThrow("login_type")));
            model.setPasswordSha(cursor.getString(cursor.getColumnIndexOrThrow("password_sha")));
            model.setAccessToken(cursor.getString(cursor.getColumnIndexOrThrow("access_token")));
            model.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
            model.setLoginresult(cursor.getString(cursor.getColumnIndexOrThrow("login_result")));
            model.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
            model.setLastHandleTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_handle_time")));
            return model;
        } finally {
            cursor.close();
        }
    }
}
