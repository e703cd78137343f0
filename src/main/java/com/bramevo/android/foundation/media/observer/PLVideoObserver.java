package com.bramevo.android.foundation.media.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners which video a player started or paused, e.g. so only one plays at a time.
 */
public class PLVideoObserver {
    private static final PLVideoObserver instance = new PLVideoObserver();

    private final List<IPLVideoObserver> observers = new ArrayList<>();

    public static PLVideoObserver getInstance() {
        return instance;
    }

    public interface IPLVideoObserver {
        void onVideoPlay(String videoPath);

        void onVideoPause(String videoPath);
    }

    public synchronized void register(IPLVideoObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregister(IPLVideoObserver observer) {
        observers.remove(observer);
    }

    public synchronized void notifyPlay(String videoPath) {
        for (IPLVideoObserver observer : new ArrayList<>(observers)) {
            observer.onVideoPlay(videoPath);
        }
    }

    public synchronized void notifyPause(String videoPath) {
        for (IPLVideoObserver observer : new ArrayList<>(observers)) {
            observer.onVideoPause(videoPath);
        }
    }
}
