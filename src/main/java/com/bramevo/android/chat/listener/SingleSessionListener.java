package com.bramevo.android.chat.listener;

import com.bramevo.android.chat.model.SessionModel;

/**
 * Told about each session that changed. Called on the chat thread.
 */
public interface SingleSessionListener {
    void onSessionDataChanged(SessionModel sessionModel);

    /** The session left the session list. */
    void onSessionRemoved(short sessionType, long sessionId);
}
