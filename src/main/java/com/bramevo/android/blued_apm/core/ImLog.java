/*
 * Serializes an instant-messaging record with a message type, a duration and a result flag, plus
 * an exception text and the shared extras when present.
 */
package com.bramevo.android.blued_apm.core;

import android.text.TextUtils;

public class ImLog extends ApmLog {
    private String msgType;
    private long durationMs;
    /**
     * false serializes as result "1".
     */
    private boolean success = false;
    private String exception;

    public ImLog() {
        super(LogType.IM);
    }

    public ImLog setMsgType(String msgType) {
        this.msgType = msgType;
        return this;
    }

    public ImLog setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public ImLog setException(String ex) {
        // This is the only place success changes: recording an exception turns it true, so the
        // record then carries result "0".
        this.success = true;
        this.exception = ex;
        return this;
    }

    @Override
    public String toJson(String extras) {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        appendJsonPair(builder, "type", type.toString()).append(',');
        appendJsonPair(builder, "time", String.valueOf(startTime)).append(',');
        appendJsonPair(builder, "msg_type", msgType).append(',');
        appendJsonPair(builder, "takes", String.valueOf(durationMs)).append(',');
        // success true writes "0", and false writes "1".
        appendJsonPair(builder, "result", success ? "0" : "1");
        // An empty or null exception string leaves the key out, even though setException still
        // changed the result.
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
