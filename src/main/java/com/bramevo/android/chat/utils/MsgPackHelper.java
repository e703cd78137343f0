package com.bramevo.android.chat.utils;

import java.util.Map;

/**
 * Reads typed values out of a message's extra map. JSON numbers arrive as Double and may also
 * come as text, so both are accepted; a missing or unreadable value gives 0 or "".
 */
public class MsgPackHelper {

    public static int getIntValue(Map<String, Object> map, String key) {
        return (int) getLongValue(map, key);
    }

    public static long getLongValue(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static String getStringValue(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
