/*
 * Lazily builds one shared holder of two identically configured thread pools, so callers hand work
 * to either executePrimary or executeSecondary. Each pool keeps four core threads and an unbounded
 * queue, so it never grows past four threads and its discard policy only drops tasks after
 * shutdown. Both pools make AlbumThread workers named from a static counter, and stopThread flags
 * such a thread as stopped before interrupting it.
 */
package com.bramevo.android.foundation.media.utils;

import android.support.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 功能:线程工具类
 */
public class ThreadPoolHelper {

    /**
     * Shared by every factory and the no-argument AlbumThread constructor: raised once per new
     * name, reset to 1 whenever a factory is built, and lowered after an AlbumThread's run
     * completes.
     */
    public static int threadIndex = 1;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile ThreadPoolHelper instance;
    private ThreadPoolExecutor primaryExecutor;//主要执行队列
    private ThreadPoolExecutor secondaryExecutor;//次要执行队列

    private ThreadPoolHelper() {
        primaryExecutor = new ThreadPoolExecutor(4, 8, 10,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new AlbumThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());

        secondaryExecutor = new ThreadPoolExecutor(4, 8, 10,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new AlbumThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());

    }

    public static ThreadPoolHelper getInstance() {
        if (null == instance) {
            synchronized (ThreadPoolHelper.class) {
                if (null == instance) {
                    instance = new ThreadPoolHelper();
                }
            }
        }
        return instance;
    }

    public void executePrimary(Runnable runnable) {
        primaryExecutor.execute(runnable);
    }

    public void executeSecondary(Runnable runnable) {
        secondaryExecutor.execute(runnable);
    }

    public void stopThread(AlbumThread thread) {
        if (thread != null && !thread.isFinished()) {
            thread.requestStop();
            thread.interrupt();
        }
    }

    class AlbumThreadFactory implements ThreadFactory {
        public AlbumThreadFactory() {
            threadIndex = 1;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            AlbumThread thread = new AlbumThread(r, "vr_thread_" + threadIndex);
            threadIndex++;
            return thread;
        }
    }

    public static class AlbumThread extends Thread {
        protected boolean running = true;
        protected boolean finished = false;

        public AlbumThread() {
            super("vr_thread_" + threadIndex);
            threadIndex++;
            running = true;
            finished = false;
        }

        public AlbumThread(Runnable runnable, String name) {
            super(runnable, name);
            running = true;
            finished = false;
        }

        public void requestStop() {
            running = false;
            finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {

            // A thread already told to stop skips its Runnable; otherwise finished stays false
            // while the task runs and becomes true afterwards.
            if (running) {
                finished = false;
                super.run();
                finished = true;
                threadIndex--;
            }
        }
    }
}
