package com.bramevo.android.chat.listener;

/**
 * Receives a value that ChatManager read on its chat thread (for example a session setting, or null).
 */
public interface FetchDataListener {
    void onFetchData(Object data);
}
