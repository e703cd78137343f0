/*
 * Static entry point for APM reporting. Each report method builds one record of a given kind,
 * fills it through chained setters and passes it to ApmDispatcher.enqueue, which batches records
 * and hands them to the reporter installed by setLogReport. setEnabled and addExtra write shared
 * static settings that are read again on every enqueue, so extras added later appear only in
 * records enqueued after them.
 */
package com.bramevo.android.blued_apm;

import com.bramevo.android.blued_apm.core.ApmConfig;
import com.bramevo.android.blued_apm.core.ApmDispatcher;
import com.bramevo.android.blued_apm.core.HttpLog;
import com.bramevo.android.blued_apm.core.ImLog;
import com.bramevo.android.blued_apm.core.PageLog;
import com.bramevo.android.blued_apm.core.SocketLog;
import com.bramevo.android.blued_apm.core.WebLog;

/**
 * APM 数据上报入口
 */
public class BluedAPM {
    /**
     * Checked only inside enqueue, so while this is false every report call drops its record, and
     * records already queued stay queued.
     */
    public static void setEnabled(boolean enabled) { ApmConfig.enabled = enabled; }

    public static void addExtra(String key, String val) {
        ApmConfig.putExtra(key, val);
    }

    /**
     * Read when a batch is flushed, so a batch drained while this is null is sent nowhere.
     */
    public static void setLogReport(IApmLogReport impl){ ApmConfig.reporter = impl; }

    public static void reportHttp(String url, int status, String type, long length, long duration) {
        // Integer division, so the unit is length per millisecond: 5000 bytes in 200 ms gives 25,
        // and 150 bytes in 200 ms gives 0. A zero duration yields 0 instead of throwing
        // ArithmeticException.
        long speed = (duration != 0 ? (length / duration) : 0);
        ApmDispatcher.enqueue(new HttpLog().setUrl(url).setStatus(status)
                .setResponseType(type).setResponseLength(length).setDurationMs(duration).setSpeed(speed));
    }

    /**
     * No length or speed is set here, so both serialize as "0".
     */
    public static void reportHttpException(String url, int status, String type, Throwable t, long duration) {
        ApmDispatcher.enqueue(new HttpLog().setUrl(url).setStatus(status)
                .setResponseType(type).setDurationMs(duration).setException(t));
    }

    public static void reportSocket(String host, int port, String ip, long duration) {
        ApmDispatcher.enqueue(new SocketLog().setEndpoint(host, port, ip).setDurationMs(duration));
    }

    public static void reportSocketException(String host, int port, String ip, Throwable t, long duration) {
        ApmDispatcher.enqueue(new SocketLog().setEndpoint(host, port, ip).setException(t).setDurationMs(duration));
    }

    public static void reportIm(String type, long duration) {
        ApmDispatcher.enqueue(new ImLog().setMsgType(type).setDurationMs(duration));
    }

    /**
     * ImLog.setException makes this record carry result "0", where a plain reportIm record carries
     * "1".
     */
    public static void reportImFailure(String type, long duration, String e) {
        ApmDispatcher.enqueue(new ImLog().setMsgType(type).setDurationMs(duration).setException(e));
    }

    public static void reportWeb(String url, long duration) {
        ApmDispatcher.enqueue(new WebLog().setUrl(url).setDurationMs(duration));
    }

    /**
     * setResult adds result "0" and the code; the description is written only when it is
     * non-empty.
     */
    public static void reportWebResult(String url, long duration, int code, String desc) {
        ApmDispatcher.enqueue(new WebLog().setUrl(url).setDurationMs(duration).setResult(code, desc));
    }

    public static void reportPage(String page, long duration) {
        ApmDispatcher.enqueue(new PageLog().setName(page).setDurationMs(duration));
    }
}
