package com.bramevo.international.ui.find.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the nearby list to hide its filter guide (the filter was opened from the find screen).
 */
public class DistanceViewRefreshObserver {

    private static final DistanceViewRefreshObserver instance = new DistanceViewRefreshObserver();

    private final List<IDistancesDataRefreshObserver> observers = new ArrayList<IDistancesDataRefreshObserver>();

    public static DistanceViewRefreshObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(IDistancesDataRefreshObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(IDistancesDataRefreshObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifyObservers() {
        List<IDistancesDataRefreshObserver> copy;
        synchronized (this) {
            copy = new ArrayList<IDistancesDataRefreshObserver>(observers);
        }
        for (IDistancesDataRefreshObserver observer : copy) {
            observer.hideFilterGuide();
        }
    }

    public interface IDistancesDataRefreshObserver {
        void hideFilterGuide();
    }
}
