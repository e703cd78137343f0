package com.bramevo.international.manager;

import android.os.Looper;
import android.os.Process;

/**
 * A named task. Subclasses call super.run() first, which names the pool thread running it after
 * the task and applies its priority. Posted to the UI thread, it leaves that thread as it is.
 */
public class ThreadPoolRunnable implements Runnable {

    private final String name;
    private final ThreadPoolPriority priority;

    public ThreadPoolRunnable(String name) {
        this(name, ThreadPoolPriority.THREAD_PRIORITY_DEFAULT);
    }

    public ThreadPoolRunnable(String name, ThreadPoolPriority priority) {
        this.name = name;
        this.priority = priority;
    }

    public ThreadPoolPriority getPriority() {
        return priority;
    }

    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Thread.currentThread().setName(name);
            Process.setThreadPriority(priority.threadPriority);
        }
    }
}
