package com.bramevo.android.share;

/** Outcome of one share, by platform name (see Constants). */
public interface CallbackListener {
    void onSuccess(String platform);

    void onFailure(String platform);

    void onCancel(String platform);

    /** The user came back from the platform's app, which tells nothing about the outcome. */
    void onResume(String platform);
}
