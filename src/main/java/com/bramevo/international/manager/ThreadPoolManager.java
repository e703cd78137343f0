package com.bramevo.international.manager;

import com.bramevo.android.core.pool.ExecutorFactory;

/**
 * Runs app tasks on the shared pools: lowest-priority tasks on the background pool, the rest on
 * the normal pool.
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void executeWithPriority(ThreadPoolRunnable task) {
        if (task.getPriority() == ThreadPoolPriority.THREAD_PRIORITY_LOWEST) {
            ExecutorFactory.getInstance().getBackgroundExecutor().execute(task);
        } else {
            ExecutorFactory.getInstance().getNormalExecutor().execute(task);
        }
    }
}
