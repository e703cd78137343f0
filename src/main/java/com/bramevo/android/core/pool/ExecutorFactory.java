/*
 * Three fixed-size thread pools are created once, when the class loads, and handed out through one
 * shared instance, so callers pick a pool by how urgent their work is.
 */
package com.bramevo.android.core.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared worker pools, one per priority, each with its own named threads.
 */
public class ExecutorFactory {

    private static final ExecutorFactory INSTANCE = new ExecutorFactory();

    /**
     * Foreground and normal work each get four threads and background two; further tasks wait in
     * the pool's unbounded queue until a thread frees up.
     */
    private final ExecutorService foregroundExecutor = Executors.newFixedThreadPool(4, new DefaultThreadFactory("foreground"));
    private final ExecutorService normalExecutor = Executors.newFixedThreadPool(4, new DefaultThreadFactory("normal"));
    private final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(2, new DefaultThreadFactory("background"));

    public static ExecutorFactory getInstance() {
        return INSTANCE;
    }

    public ExecutorService getForegroundExecutor() {
        return foregroundExecutor;
    }

    public ExecutorService getNormalExecutor() {
        return normalExecutor;
    }

    public ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
