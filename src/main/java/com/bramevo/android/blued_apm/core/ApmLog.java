/*
 * Base for every record kind. It fixes the kind and a wall-clock start time at construction, and
 * it supplies the JSON helpers that subclasses use to write each field as a quoted string pair.
 * Subclasses implement toJson, and each one appends the extras fragment just before its closing
 * brace.
 */
package com.bramevo.android.blued_apm.core;

/**
 * APM打印抽象包装
 */
public abstract class ApmLog {
    public enum LogType {
        HTTP,
        SOCKET,
        IM,
        WEB,
        EVENT,
        PAGE
    }

    protected LogType type;
    protected long startTime;
    /**
     * ApmDispatcher reads this to schedule a flush at once; the record classes here never set it.
     */
    protected boolean immediate = false;

    public ApmLog(LogType type) {
        setType(type);
    }

    public ApmLog setType(LogType type) {
        this.type = type;
        // Wall-clock milliseconds, unlike the uptime clock the dispatcher uses. Calling setType
        // again also resets the start time.
        this.startTime = System.currentTimeMillis();
        return this;
    }

    public abstract String toJson(String extras);

    public static StringBuilder appendJsonPair(StringBuilder sb, String key, String value) {
        // Keys are written unescaped, and every value, numbers included, becomes a JSON string,
        // for example "status":"200".
        sb.append('\"').append(key).append('\"')
                .append(":")
                .append('\"');
        appendEscaped(sb, value);
        sb.append('\"');
        return sb;
    }

    // escapes quotes, backslashes and control characters so the value stays a valid JSON string
    private static void appendEscaped(StringBuilder sb, String value) {
        if (value == null) {
            // Appending a null String writes the text null inside the quotes, giving "null" as a
            // string value.
            sb.append((String) null);
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
    }
}
