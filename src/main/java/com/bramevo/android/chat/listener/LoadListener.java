package com.bramevo.android.chat.listener;

/**
 * Told when a page of stored messages has been loaded; the messages themselves go to the
 * session's MsgContentListeners first.
 */
public interface LoadListener {
    void onLoadSuccess();

    void onLoadFailed(String errorMessage);
}
