package com.bramevo.android.chat;

import android.content.Context;

/**
 * Starts and stops the IM service: ChatManager's connection to the IM server for the login user,
 * with the app's connection listener (it joins a chat room once connected).
 */
public class BluedChat {
    private static final BluedChat instance = new BluedChat();
    private final IMConnectListener connectListener = new IMConnectListener();

    public static BluedChat getInstance() {
        return instance;
    }

    public void startIMService(Context context) {
        ChatManager.context = context.getApplicationContext();
        ChatManager.getInstance().registerIMStatusListener(connectListener);
        ChatManager.getInstance().connect();
    }

    public void stopIMService(Context context) {
        ChatManager.getInstance().disconnect();
    }
}
