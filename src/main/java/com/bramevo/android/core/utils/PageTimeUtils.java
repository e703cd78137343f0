package com.bramevo.android.core.utils;

import android.os.SystemClock;

import com.bramevo.android.blued_apm.BluedAPM;
import com.bramevo.android.core.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Times how long each page is shown. Start and end go to the UI page callback; the duration is
 * reported to APM for pages that have an APM name (their own, or from the page table).
 */
public class PageTimeUtils {

    /**
     * A page that can be timed.
     */
    public interface APMInterface {
        String getPageName();

        default String getApmPageName() {
            return null;
        }
    }

    /** Page name to APM name, read from the app's page table at start. */
    private static Map<String, String> pageTable = new HashMap<>();
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void init(Map<String, String> table) {
        if (table != null) {
            pageTable = table;
        }
    }

    public static void startPage(APMInterface page) {
        String name = page.getPageName();
        if (name == null) {
            return;
        }
        startTimes.put(name, SystemClock.elapsedRealtime());
        if (AppInfo.getUIPageCallback() != null) {
            AppInfo.getUIPageCallback().onPageStart(name);
        }
    }

    /**
     * Does nothing for a page that was not started, so an extra end is harmless.
     */
    public static void endPage(APMInterface page) {
        String name = page.getPageName();
        Long start = name == null ? null : startTimes.remove(name);
        if (start == null) {
            return;
        }
        if (AppInfo.getUIPageCallback() != null) {
            AppInfo.getUIPageCallback().onPageEnd(name);
        }
        String apmName = page.getApmPageName() != null ? page.getApmPageName() : pageTable.get(name);
        if (apmName != null) {
            BluedAPM.reportPage(apmName, SystemClock.elapsedRealtime() - start);
        }
    }
}
