package com.bramevo.android.chat;

/**
 * Receives the IM connection state on the UI thread each time it changes, and once on
 * registration.
 */
public abstract class StableIMConnectListener {
    public abstract void onUIConnecting();

    public abstract void onUIConnected();

    /** Connected and taking in the messages that arrived while away. */
    public abstract void onUIReceiving();

    public abstract void onUIDisconnected();
}
