/*
 * Serializes one HTTP request record. BluedAPM fills it through chained setters, and toJson writes
 * fixed keys in a fixed order, adds an exception only when one was recorded, then appends the
 * shared extras.
 */
package com.bramevo.android.blued_apm.core;

import android.text.TextUtils;

public class HttpLog extends ApmLog {
    private String url;
    private int status;
    private long responseLength;
    private String responseType;
    private long durationMs;
    /**
     * This value comes from the caller and is not derived from length and duration here.
     */
    private long speed;
    private String exception;

    public HttpLog() {
        super(LogType.HTTP);
    }

    public HttpLog setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpLog setStatus(int status) {
        this.status = status;
        return this;
    }

    public HttpLog setResponseLength(long responseLength) {
        this.responseLength = responseLength;
        return this;
    }

    public HttpLog setResponseType(String responseType) {
        this.responseType = responseType;
        return this;
    }

    public HttpLog setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public HttpLog setSpeed(long speed) {
        this.speed = speed;
        return this;
    }

    public HttpLog setException(Throwable t) {
        // Only the toString text is kept. A null argument leaves any earlier value in place.
        if (null != t) this.exception = t.toString();
        return this;
    }

    @Override
    public String toJson(String extras) {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        // Every value is quoted, so a status of 200 is written as "status":"200".
        appendJsonPair(builder, "type", type.toString()).append(',');
        appendJsonPair(builder, "time", String.valueOf(startTime)).append(',');
        // A null url or response type is written as the string "null" instead of being left out.
        appendJsonPair(builder, "url", url).append(',');
        appendJsonPair(builder, "status", String.valueOf(status)).append(',');
        appendJsonPair(builder, "takes", String.valueOf(durationMs)).append(',');
        appendJsonPair(builder, "speed", String.valueOf(speed)).append(',');
        appendJsonPair(builder, "response_type", responseType).append(',');
        appendJsonPair(builder, "response_length", String.valueOf(responseLength));
        // The exception key is absent when no throwable was given, so consumers must allow it to
        // be missing.
        if (!TextUtils.isEmpty(exception)) {
            builder.append(',');
            appendJsonPair(builder, "exception", exception);
        }
        // The extras fragment carries its own leading comma, for example ,"uid":"7", so no
        // separator is added here.
        if (!TextUtils.isEmpty(extras)) {
            builder.append(extras);
        }
        builder.append('}');
        return builder.toString();
    }
}
