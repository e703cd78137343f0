package com.bramevo.international.customview.emoji.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramevo.international.ui.msg.model.Gif;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The GIFs the user sent last, newest first, kept in the app's preferences (at most MAX_COUNT;
 * sending one again moves it to the front).
 */
public class RecentGifManager {
    private static final int MAX_COUNT = 20;
    private static final String KEY = "recent_gifs";

    private SharedPreferences preferences;
    private List<Gif> recentGifs;

    public RecentGifManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("recent_gif", Context.MODE_PRIVATE);
    }

    private List<Gif> load() {
        if (recentGifs == null) {
            recentGifs = new Gson().fromJson(preferences.getString(KEY, "[]"), new TypeToken<List<Gif>>() {
            }.getType());
        }
        return recentGifs;
    }

    public List<Gif> getRecentGifs() {
        return new ArrayList<>(load());
    }

    public void addRecentGif(Gif gif) {
        for (Iterator<Gif> it = load().iterator(); it.hasNext(); ) {
            if (it.next().url.equals(gif.url)) {
                it.remove();
            }
        }
        recentGifs.add(0, gif);
        while (recentGifs.size() > MAX_COUNT) {
            recentGifs.remove(recentGifs.size() - 1);
        }
        preferences.edit().putString(KEY, new Gson().toJson(recentGifs)).apply();
    }

    /**
     * Drops the in-memory list; the saved one stays and is read again when needed.
     */
    public void release() {
        recentGifs = null;
    }
}
