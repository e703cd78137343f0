/*
 * Creates non-daemon, normal-priority threads with numbered names. Each factory takes a pool
 * number from a static counter when it is built, and each thread takes the next number from that
 * factory's own counter, so the first factory built with "io" names its threads "blued-1-io-1",
 * "blued-1-io-2", and so on.
 */
package com.bramevo.android.core.pool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public DefaultThreadFactory(String prefix) {
        SecurityManager s = System.getSecurityManager();
        // With a security manager installed its group is used; otherwise threads join the group of
        // the thread that built the factory.
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "blued-" + poolNumber.getAndIncrement() + "-" + prefix + "-";
    }

    public DefaultThreadFactory() {
        this("default");
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 tells Thread to use the platform default.
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        // A new Thread inherits daemon status and priority from the thread calling newThread, so
        // both are reset here. This keeps pool threads from ending with the process early or
        // running at a caller's changed priority.
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }
}
