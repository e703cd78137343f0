package com.bramevo.international.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of saved accounts: one row per account name and login type, with a flag on the
 * account that is logged in now. UserAccountsVDao reads and writes it.
 */
public class UserAccountsManager extends SQLiteOpenHelper {

    public static final String TABLE = "user_accounts";

    private static final String DATABASE = "user_accounts.db";
    private static final int VERSION = 1;

    public UserAccountsManager(Context context) {
        super(context, DATABASE, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "username TEXT NOT NULL, "
                + "login_type INTEGER NOT NULL, "
                + "password_sha TEXT, "
                + "access_token TEXT, "
                + "uid TEXT, "
                + "login_result TEXT, "
                + "extra TEXT, "
                + "last_handle_time INTEGER, "
                + "is_current INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (username, login_type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
