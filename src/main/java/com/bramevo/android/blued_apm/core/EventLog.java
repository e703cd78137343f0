/*
 * Serializes an event record with a name, a duration, a result flag, a code, an optional
 * description and the shared extras. The class has no setters, so its private fields keep their
 * defaults: name null, takes 0, code 0 and result "1".
 */
package com.bramevo.android.blued_apm.core;

import android.text.TextUtils;

public class EventLog extends ApmLog {
    private boolean success = false;
    private int code;
    private String name;
    private long takes;
    private String description;

    public EventLog() {
        super(LogType.EVENT);
    }

    @Override
    public String toJson(String extras) {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        appendJsonPair(builder, "type", type.toString()).append(',');
        appendJsonPair(builder, "time", String.valueOf(startTime)).append(',');
        appendJsonPair(builder, "name", name).append(',');
        appendJsonPair(builder, "takes", String.valueOf(takes)).append(',');
        // success true writes "0", and false writes "1".
        appendJsonPair(builder, "result", success ? "0" : "1").append(',');
        appendJsonPair(builder, "code", String.valueOf(code));
        // The description is left out entirely when it is null or empty.
        if (!TextUtils.isEmpty(description)) {
            builder.append(',');
            appendJsonPair(builder, "description", description);
        }

        // extras already starts with a comma, so it follows the last pair directly.
        if (!TextUtils.isEmpty(extras)) {
            builder.append(extras);
        }
        builder.append('}');
        return builder.toString();
    }
}
