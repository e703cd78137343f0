/*
 * Queues serialized records and sends them in batches on one background thread. enqueue serializes
 * a record, adds it under the pending lock, and schedules flushTask when the record is immediate
 * or shouldFlush holds. flushTask checks shouldFlush again under the same lock, drains the queue
 * into {"batch":[...]}, and then calls the reporter outside the lock, with a compressed copy when
 * ApmConfig.compress is set.
 */
package com.bramevo.android.blued_apm.core;

import android.os.SystemClock;

import com.bramevo.android.blued_apm.IApmLogReport;
import com.bramevo.android.blued_apm.utils.PayloadCompressor;

import java.io.IOException;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApmDispatcher {
    /**
     * Used as a list: iteration runs in insertion order. Every access happens under
     * synchronized(pending).
     */
    private static Stack<String> pending = new Stack<>();
    private static long lastFlushTime = SystemClock.uptimeMillis();
    /**
     * A single worker thread, so flushes run one after another and never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            StringBuilder rawJson = null;
            synchronized (pending) {
                // Checked again here, so a task queued after another task already drained the
                // batch returns without sending. A task scheduled for an immediate record also
                // sends nothing unless the size or delay threshold holds.
                if (!shouldFlush()) return;
                rawJson = new StringBuilder();
                rawJson.append('{')
                        .append("\"batch\":[");

                for (String s : pending) {
                    rawJson.append(s).append(',');
                }
                // Drops the trailing comma. shouldFlush guarantees at least one record, so that
                // comma exists; records a and b become [a,b].
                rawJson.deleteCharAt(rawJson.length() - 1).append(']');
                pending.clear();
                lastFlushTime = SystemClock.uptimeMillis();
            }

            // rawJson is local, so it can be finished outside the lock.
            rawJson.append('}');
            IApmLogReport report = ApmConfig.reporter;
            if (null != report) {
                final String text = rawJson.toString();
                if (ApmConfig.compress) {
                    try {
                        // If compression throws, the batch is lost, because pending was already
                        // cleared.
                        final byte[] data = PayloadCompressor.compress(text);
                        report.report(text, data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    report.report(text, null);
                }
            }
        }
    };

    public static void enqueue(ApmLog log) {
        if (ApmConfig.enabled && log != null) {
            // Extras are fetched before pending is locked, so the extras lock is never taken while
            // pending is held.
            String sExtras = ApmConfig.getExtras();
            synchronized (pending) {
                pending.add(log.toJson(sExtras));
                if (log.immediate) {
                    flushAsync();
                } else {
                    flushIfNeeded();
                }
            }
        }
    }

    private static void flushIfNeeded() {
        if (shouldFlush()) {
            flushAsync();
        }
    }

    private static void flushAsync() {
        executor.execute(flushTask);
    }

    // flush when the batch is full, or when the time since the last flush exceeds maxDelayMs
    private static boolean shouldFlush() {
        // With batchSize 30 and 10 records pending, a flush happens only once more than 30000 ms
        // have passed; 31000 ms qualifies. The time check runs only when something is enqueued or
        // a task runs.
        return (pending.size() >= ApmConfig.batchSize)
                || (pending.size() > 0
                    && lastFlushTime > 0
                    && (SystemClock.uptimeMillis() - lastFlushTime) > ApmConfig.maxDelayMs);
    }
}
