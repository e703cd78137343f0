package com.bramevo.android.chat;

import com.bramevo.android.chat.model.SessionModel;

import java.util.List;

/**
 * Receives the session list on the UI thread each time it changes, and once on registration.
 * The list and its items are copies the receiver may change.
 */
public abstract class StableSessionListListener {
    public abstract void onUISessionDataChanged(List<SessionModel> sessions);
}
