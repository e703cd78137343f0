/*
 * Runs image tasks on three pooled threads. Each task waits on the shared lock while the paused
 * flag is set, so pause holds back only tasks not yet started, and resume clears the flag and
 * wakes every waiter.
 */
package com.bramevo.android.core.imagecache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads that load images. Loading can be paused, e.g. while a list flings; paused tasks
 * wait until resume.
 */
public class ImageLoadEngine {

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Object pauseLock = new Object();
    private static boolean paused;

    static void submit(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    // The loop checks the flag again after each wakeup, since a new pause may come
                    // first.
                    while (paused) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupted wait drops the task without running it.
                            return;
                        }
                    }
                }
                task.run();
            }
        });
    }

    public static void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public static void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }
}
