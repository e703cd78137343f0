/*
 * Writes the APM message to the verbose log under the "apmlog" tag only when HTTP logging is
 * enabled, and always uploads the data bytes as statistics.
 */
package com.bramevo.android.http;

import android.util.Log;

import com.bramevo.android.blued_apm.IApmLogReport;
import com.bramevo.android.core.net.HttpManager;
import com.bramevo.international.http.CommonHttpUtils;

public class BluedAPMReport implements IApmLogReport {
    @Override
    public void report(String message, byte[] data) {
        if (HttpManager.isLogEnabled()) {
            Log.v("apmlog", message);
        }
        CommonHttpUtils.uploadStatistics(data);
    }
}
