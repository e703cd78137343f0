package com.bramevo.android.foundation.media.observer;

/**
 * Where a player reports which video it started or paused (e.g. so only one plays at a time).
 * Nothing in this app listens, so there is nobody to tell.
 */
public class PLVideoObserver {
    private static final PLVideoObserver instance = new PLVideoObserver();

    public static PLVideoObserver getInstance() {
        return instance;
    }

    public void notifyPlay(String videoPath) {
    }

    public void notifyPause(String videoPath) {
    }
}
