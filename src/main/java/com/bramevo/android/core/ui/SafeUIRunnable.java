/*
 * Posts work to the AppInfo UI handler only while an IRequestHost is active, and checks again when
 * the task runs, so a host that has gone inactive in the meantime drops the task.
 */
package com.bramevo.android.core.ui;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.net.IRequestHost;

/**
 * 安全地将Runnable投递到UI线程，如果UI不存在或非Active，产生的Runnable不会执行
 */
public class SafeUIRunnable implements Runnable {
    public static boolean postIfActive(IRequestHost host, Runnable r) {
        boolean result = false;
        if (host != null && host.isActive()) {
            Runnable safeUIRunnable = r;
            // A SafeUIRunnable is not wrapped again, so checks are not nested; it keeps the host
            // it was built with.
            if (!(r instanceof SafeUIRunnable)) {
                safeUIRunnable = new SafeUIRunnable(host, r);
            }
            AppInfo.getUIHandler().post(safeUIRunnable);
            result = true;
        }
        // False means nothing was posted because the host was null or inactive.
        return result;
    }

    public static boolean postDelayedIfActive(IRequestHost host, Runnable r, long delayMillis) {
        boolean result = false;
        if (host != null && host.isActive()) {
            Runnable safeUIRunnable = r;
            if (!(r instanceof SafeUIRunnable)) {
                safeUIRunnable = new SafeUIRunnable(host, r);
            }
            AppInfo.getUIHandler().postDelayed(safeUIRunnable, delayMillis);
            result = true;
        }
        return result;
    }

    private final IRequestHost host;
    private final Runnable task;

    public SafeUIRunnable(IRequestHost host, Runnable task) {
        this.host = host;
        this.task = task;
    }

    @Override
    public void run() {
        if (host != null && host.isActive()) {
            task.run();
        }
    }
}
