// Stand-in for Adjust's AdjustConfig (attribution SDK settings).
package com.adjust.sdk;

import android.content.Context;

/** App token, environment ("sandbox" or "production") and the default tracker token. */
public class AdjustConfig {
    final String appToken;
    final String environment;
    String defaultTracker;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }
}
