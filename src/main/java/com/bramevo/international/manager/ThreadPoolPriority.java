package com.bramevo.international.manager;

import android.os.Process;

/**
 * How urgent a background task is; also the Linux priority its thread runs with.
 */
public enum ThreadPoolPriority {
    THREAD_PRIORITY_DEFAULT(Process.THREAD_PRIORITY_DEFAULT),
    THREAD_PRIORITY_LOWEST(Process.THREAD_PRIORITY_LOWEST);

    final int threadPriority;

    ThreadPoolPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
