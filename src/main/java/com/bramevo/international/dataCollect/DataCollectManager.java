package com.bramevo.international.dataCollect;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.bramevo.international.http.CommonHttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage log: screens record (event, time, page) entries, e.g. ("UP", now, "UT") when a profile is
 * opened from a list. Entries are sent to the statistics endpoint in batches, and whatever is
 * left when the app's screens go to the background.
 */
public class DataCollectManager {

    private static final int BATCH_SIZE = 20;
    private static final DataCollectManager instance = new DataCollectManager();

    private final List<Event> events = new ArrayList<Event>();

    public static DataCollectManager getInstance() {
        return instance;
    }

    /** Sends the pending entries whenever the app's UI is hidden. */
    public void init(Context context) {
        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    send();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    /** page may be null for events that belong to no page. */
    public void recordEvent(String event, long time, String page) {
        boolean full;
        synchronized (events) {
            events.add(new Event(event, time, page));
            full = events.size() >= BATCH_SIZE;
        }
        if (full) {
            send();
        }
    }

    private void send() {
        String json;
        synchronized (events) {
            if (events.isEmpty()) {
                return;
            }
            json = new Gson().toJson(events);
            events.clear();
        }
        CommonHttpUtils.uploadStatistics(json.getBytes());
    }

    private static class Event {
        final String event;
        final long time;
        final String page;

        Event(String event, long time, String page) {
            this.event = event;
            this.time = time;
            this.page = page;
        }
    }
}
