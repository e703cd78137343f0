/*
 * Serializes a web page load record with the URL, the duration and a result flag. The code appears
 * only after setResult was called, a description appears when it is non-empty, and the shared
 * extras come last.
 */
package com.bramevo.android.blued_apm.core;

import android.text.TextUtils;

public class WebLog extends ApmLog {
    private String url;
    private long durationMs;
    /**
     * false serializes as result "0" only after setResult; by default the record carries "1".
     */
    private boolean success = false;
    private int code;
    private String description;
    public WebLog() {
        super(LogType.WEB);
    }

    public WebLog setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebLog setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public WebLog setResult(int code, String description) {
        // Calling setResult with any code marks the record as successful.
        this.success = true;
        this.code = code;
        this.description = description;
        return this;
    }

    @Override
    public String toJson(String extras) {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        appendJsonPair(builder, "type", type.toString()).append(',');
        appendJsonPair(builder, "time", String.valueOf(startTime)).append(',');
        appendJsonPair(builder, "url", url).append(',');
        appendJsonPair(builder, "takes", String.valueOf(durationMs)).append(',');
        appendJsonPair(builder, "result", success ? "0" : "1");
        // Without setResult, success stays false and the code key is omitted, so a code of 0 is
        // never written by default.
        if (success) {
            builder.append(',');
            appendJsonPair(builder, "code", String.valueOf(code));
        }
        // This check is separate from the success check, although only setResult can make the
        // description non-null.
        if (!TextUtils.isEmpty(description)) {
            builder.append(',');
            appendJsonPair(builder, "description", description);
        }

        if (!TextUtils.isEmpty(extras)) {
            builder.append(extras);
        }
        builder.append('}');
        return builder.toString();
    }
}
