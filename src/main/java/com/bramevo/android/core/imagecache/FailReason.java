package com.bramevo.android.core.imagecache;

/**
 * Why an image did not load.
 */
public class FailReason {

    public final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }
}
