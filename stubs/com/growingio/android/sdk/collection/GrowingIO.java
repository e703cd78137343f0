// Stand-in for GrowingIO's GrowingIO entry point (analytics; no-op here).
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.support.v4.app.Fragment;

/** Accepts the calls the app makes; nothing is recorded or uploaded. */
public class GrowingIO {
    private static final GrowingIO instance = new GrowingIO();

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return instance;
    }

    public static GrowingIO getInstance() {
        return instance;
    }

    public GrowingIO setUserId(String userId) {
        return this;
    }

    public GrowingIO clearUserId() {
        return this;
    }

    public GrowingIO setPageVariable(Fragment fragment, String key, String value) {
        return this;
    }
}
