// Stand-in for Twitter Kit's DefaultLogger.
package com.twitter.sdk.android.core;

/** The kit's log level (an android.util.Log level). */
public class DefaultLogger {
    final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
