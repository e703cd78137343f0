package com.bramevo.android.core.net.http;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Decides whether a failed attempt is worth repeating.
 */
public class HttpExceptionRetry {

    public enum RETRY {
        RETRY, DONOT_RETRY
    }

    /**
     * An unknown host, a TLS failure or a missing local file will fail the same way again;
     * anything else (timeouts, refused or reset connections) may pass on a second try.
     */
    public static RETRY getRetryType(IOException e) {
        if (e instanceof UnknownHostException || e instanceof SSLException || e instanceof FileNotFoundException) {
            return RETRY.DONOT_RETRY;
        }
        return RETRY.RETRY;
    }
}
