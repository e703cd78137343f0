// Stand-in for Adjust's AdjustConfig (attribution SDK settings).
package com.adjust.sdk;

import android.content.Context;

/** App token, environment ("sandbox" or "production") and the default tracker token; nothing is tracked here. */
public class AdjustConfig {

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setDefaultTracker(String defaultTracker) {
    }
}
