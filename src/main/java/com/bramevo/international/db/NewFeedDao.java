/*
 * Stores posts in a SQLite table of its own database file through one shared instance. insert
 * writes every field and puts the new row id into the model; updateState and delete then find the
 * row by that id, so they act only on models returned by insert or getFeeds. getFeeds reads one
 * user's rows back into models.
 */
package com.bramevo.international.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.db.model.NewFeedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the posts waiting to be published in a SQLite table, so a post survives until it is sent.
 */
public class NewFeedDao {
    private static final String TABLE = "new_feed";
    /**
     * Created on the first getInstance call.
     */
    private static NewFeedDao instance;
    private final SQLiteOpenHelper helper;

    private NewFeedDao() {
        // The helper opens the file, and runs onCreate when the table does not exist yet, only on
        // the first getWritableDatabase or getReadableDatabase call, not here.
        helper = new SQLiteOpenHelper(AppInfo.getAppContext(), "new_feed.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // insert and getFeeds must use these same column names. AUTOINCREMENT gives each
                // row an id not used before in this table.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, load_name INTEGER,"
                        + " content TEXT, lat TEXT, lng TEXT, state INTEGER, time INTEGER, size INTEGER, extras TEXT,"
                        + " pics TEXT, location TEXT, location_lat TEXT, location_lot TEXT, video_path TEXT,"
                        + " local_video_path TEXT, local_path TEXT, is_video INTEGER, is_url INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * synchronized so two threads calling at first use still share one helper.
     */
    public static synchronized NewFeedDao getInstance() {
        if (instance == null) {
            instance = new NewFeedDao();
        }
        return instance;
    }

    /** Stores the post and gives it its row id. */
    public void insert(NewFeedModel model) {
        ContentValues values = new ContentValues();
        values.put("load_name", model.getLoadName());
        values.put("content", model.getContent());
        values.put("lat", model.getLat());
        values.put("lng", model.getLng());
        values.put("state", model.getState());
        values.put("time", model.getTime());
        values.put("size", model.getSize());
        values.put("extras", model.getExtras());
        values.put("pics", model.getPics());
        values.put("location", model.location);
        values.put("location_lat", model.location_lat);
        values.put("location_lot", model.location_lot);
        values.put("video_path", model.videoPath);
        values.put("local_video_path", model.localVideoPath);
        values.put("local_path", model.localPath);
        values.put("is_video", model.isVideo);
        values.put("is_url", model.is_url);
        // insert returns the new row id, or -1 when the row could not be written; -1 then becomes
        // the model's id, and later updateState or delete match no row.
        model.setId(helper.getWritableDatabase().insert(TABLE, null, values));
    }

    public void updateState(NewFeedModel model) {
        ContentValues values = new ContentValues();
        values.put("state", model.getState());
        // Only the state column changes; the other columns keep what insert wrote.
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(model.getId())});
    }

    public void delete(NewFeedModel model) {
        helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(model.getId())});
    }

    /** The user's waiting posts, oldest first. */
    public List<NewFeedModel> getFeeds(long loadName) {
        List<NewFeedModel> list = new ArrayList<NewFeedModel>();
        // loadName is bound as text; SQLite compares it as a number against the INTEGER column.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "load_name = ?",
                new String[]{String.valueOf(loadName)}, null, null, "time");
        try {
            while (cursor.moveToNext()) {
                NewFeedModel model = new NewFeedModel();
                // Columns are looked up by name, so their order in the table does not matter.
                model.setId(cursor.getLong(cursor.getColumnIndex("id")));
                model.setLoadName(cursor.getLong(cursor.getColumnIndex("load_name")));
                model.setContent(cursor.getString(cursor.getColumnIndex("content")));
                model.setLat(cursor.getString(cursor.getColumnIndex("lat")));
                model.setLng(cursor.getString(cursor.getColumnIndex("lng")));
                model.setState(cursor.getInt(cursor.getColumnIndex("state")));
                model.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                model.setSize(cursor.getInt(cursor.getColumnIndex("size")));
                model.setExtras(cursor.getString(cursor.getColumnIndex("extras")));
                model.setPics(cursor.getString(cursor.getColumnIndex("pics")));
                model.location = cursor.getString(cursor.getColumnIndex("location"));
                model.location_lat = cursor.getString(cursor.getColumnIndex("location_lat"));
                model.location_lot = cursor.getString(cursor.getColumnIndex("location_lot"));
                model.videoPath = cursor.getString(cursor.getColumnIndex("video_path"));
                model.localVideoPath = cursor.getString(cursor.getColumnIndex("local_video_path"));
                model.localPath = cursor.getString(cursor.getColumnIndex("local_path"));
                model.isVideo = cursor.getInt(cursor.getColumnIndex("is_video"));
                model.is_url = cursor.getInt(cursor.getColumnIndex("is_url"));
                list.add(model);
            }
        } finally {
            // Closed in finally so a failed read does not leave the cursor open.
            cursor.close();
        }
        return list;
    }
}
