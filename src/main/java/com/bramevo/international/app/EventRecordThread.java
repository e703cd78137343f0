package com.bramevo.international.app;

import android.os.SystemClock;

import com.bramevo.android.blued_apm.BluedAPM;

/**
 * Times how long the messages page takes to show, from its creation or from a later resume, and
 * reports each showing to APM.
 */
public class EventRecordThread {

    private static final String MSG_PAGE = "msg_page";

    private static long startTime;
    private static boolean timing;

    public static void recordMsgPageCreate() {
        startTime = SystemClock.elapsedRealtime();
        timing = true;
    }

    public static void recordMsgPageResume() {
        if (!timing) {
            startTime = SystemClock.elapsedRealtime();
            timing = true;
        }
    }

    public static void recordMsgPageShow() {
        if (timing) {
            timing = false;
            BluedAPM.reportPage(MSG_PAGE, SystemClock.elapsedRealtime() - startTime);
        }
    }
}
