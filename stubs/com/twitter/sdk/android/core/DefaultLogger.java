// Stand-in for Twitter Kit's DefaultLogger.
package com.twitter.sdk.android.core;

/** The kit's log level (an android.util.Log level); the stand-in kit logs nothing. */
public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
