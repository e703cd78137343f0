// Stand-in for GrowingIO's Configuration (SDK start options; nothing is tracked here).
package com.growingio.android.sdk.collection;

/** Start options for GrowingIO.startWithConfiguration; the stand-in SDK has no use for them. */
public class Configuration {

    public Configuration trackAllFragments() {
        return this;
    }

    public Configuration setChannel(String channel) {
        return this;
    }
}
