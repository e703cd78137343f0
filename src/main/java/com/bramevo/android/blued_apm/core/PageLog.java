/*
 * Serializes a page record with only a page name, a duration and the shared extras.
 */
package com.bramevo.android.blued_apm.core;

import android.text.TextUtils;

public class PageLog extends ApmLog {
    private String name;
    private long durationMs;

    public PageLog() {
        super(LogType.PAGE);
    }

    public PageLog setName(String name) {
        this.name = name;
        return this;
    }

    public PageLog setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    @Override
    public String toJson(String extras) {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        appendJsonPair(builder, "type", type.toString()).append(',');
        appendJsonPair(builder, "time", String.valueOf(startTime)).append(',');
        // A null page name is written as the string "null".
        appendJsonPair(builder, "name", name).append(',');
        // No comma follows the last pair, because the extras fragment supplies its own leading
        // comma.
        appendJsonPair(builder, "takes", String.valueOf(durationMs));
        if (!TextUtils.isEmpty(extras)) {
            builder.append(extras);
        }
        builder.append('}');
        return builder.toString();
    }
}
