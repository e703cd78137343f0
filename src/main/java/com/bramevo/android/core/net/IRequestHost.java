package com.bramevo.android.core.net;

/**
 * The screen (or other owner) a request works for. Once it is no longer active, the request's
 * result is dropped instead of being delivered to it.
 */
public interface IRequestHost {
    boolean isActive();
}
