/*
 * Serializes a socket connection record with the host, port, resolved IP, duration and a result
 * flag, plus an exception text and the shared extras when present.
 */
package com.bramevo.android.blued_apm.core;

import android.text.TextUtils;

public class SocketLog extends ApmLog {
    private String host;
    private int port;
    private String ip;
    private long durationMs;
    /**
     * true serializes as result "0" and false as "1", the reverse of the success flags in the
     * other record kinds.
     */
    private boolean failed = false;
    private String exception;

    public SocketLog() {
        super(LogType.SOCKET);
    }

    public SocketLog setEndpoint(String host, int port, String ip) {
        this.host = host;
        this.port = port;
        this.ip = ip;
        return this;
    }

    public SocketLog setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public SocketLog setException(Throwable t) {
        // The record is marked as failed even when t is null; it then has result "0" and no
        // exception key.
        this.failed = true;
        if (null != t) this.exception = t.toString();
        return this;
    }

    @Override
    public String toJson(String extras) {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        appendJsonPair(builder, "type", type.toString()).append(',');
        appendJsonPair(builder, "time", String.valueOf(startTime)).append(',');
        appendJsonPair(builder, "host", host).append(',');
        // The port is written as a quoted string, so 443 becomes "port":"443".
        appendJsonPair(builder, "port", String.valueOf(port)).append(',');
        // A null IP is written as the string "null".
        appendJsonPair(builder, "ip", ip).append(',');
        appendJsonPair(builder, "takes", String.valueOf(durationMs)).append(',');
        // A failed record writes "0", and any other record writes "1".
        appendJsonPair(builder, "result", failed ? "0" : "1");
        if (!TextUtils.isEmpty(exception)) {
            builder.append(',');
            appendJsonPair(builder, "exception", exception);
        }
        if (!TextUtils.isEmpty(extras)) {
            builder.append(extras);
        }
        builder.append('}');
        return builder.toString();
    }
}
