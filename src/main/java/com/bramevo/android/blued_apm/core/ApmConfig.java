/*
 * Holds process-wide mutable settings that the dispatcher and the report methods read, plus
 * key/value extras that are appended to every serialized record. Extras are serialized lazily into
 * one cached fragment, and each put clears that cache.
 */
package com.bramevo.android.blued_apm.core;

import android.text.TextUtils;

import com.bramevo.android.blued_apm.IApmLogReport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApmConfig {

    public static boolean enabled = true;
    public static int batchSize = 30;
    public static int maxDelayMs = 30000;
    public static boolean compress = true;
    public static IApmLogReport reporter = null;

    /**
     * The map also serves as the lock that guards both itself and extrasCache.
     */
    private static Map<String, String> extras = new HashMap<>();
    private static String extrasCache = null;
    public static void putExtra(String key, String val) {
        synchronized (extras) {
            extras.put(key, val);
            // Clearing the cache makes the next getExtras rebuild it with the new pair.
            extrasCache = null;
        }
    }
    public static String getExtras() {
        synchronized (extras) {
            // The fragment is rebuilt when the cache is cleared; with no extras the method returns
            // null. The leading comma lets a record append it right after its last pair: {a=1}
            // becomes ,"a":"1". Pair order follows HashMap iteration.
            if (TextUtils.isEmpty(extrasCache) && extras.size() > 0) {
                Set<Map.Entry<String, String>> set = extras.entrySet();
                StringBuilder ret = new StringBuilder();
                for (Map.Entry<String, String> entry : set) {
                    ApmLog.appendJsonPair(ret.append(','), entry.getKey(), entry.getValue());
                }
                extrasCache = ret.toString();
            }
            return extrasCache;
        }
    }
}
