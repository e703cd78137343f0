package com.bramevo.android.similarity.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a search once the user has stopped typing for a moment: each new keyword cancels the
 * search still waiting.
 */
public class SearchTaskTool {

    public interface TaskListener {
        void onSearch(String keyword);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TaskListener listener;
    private long delayMillis = 500;
    private String keyword;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            listener.onSearch(keyword);
        }
    };

    public SearchTaskTool(TaskListener listener) {
        this.listener = listener;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /** Searches for the keyword after the delay, unless another keyword comes first. */
    public void schedule(String keyword) {
        this.keyword = keyword;
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMillis);
    }

    /** Searches for the keyword now. */
    public void searchNow(String keyword) {
        handler.removeCallbacks(task);
        this.keyword = keyword;
        task.run();
    }
}
