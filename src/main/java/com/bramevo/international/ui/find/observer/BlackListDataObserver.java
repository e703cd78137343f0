/*
 * A process-wide list of block-list listeners. Screens register and unregister themselves, and
 * code that changes the block list calls notifyObservers, which invokes each listener's single
 * callback.
 */
package com.bramevo.international.ui.find.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that show blocked users that the block list changed.
 */
public class BlackListDataObserver {

    private static final BlackListDataObserver instance = new BlackListDataObserver();

    private final List<IBlackListDataObserver> observers = new ArrayList<IBlackListDataObserver>();

    public static BlackListDataObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(IBlackListDataObserver observer) {
        // Null and already present observers are ignored, so each is called at most once per
        // notification.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(IBlackListDataObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifyObservers() {
        List<IBlackListDataObserver> copy;
        synchronized (this) {
            // Copied under the lock and iterated outside it, so callbacks that change the list
            // cannot disturb the loop.
            copy = new ArrayList<IBlackListDataObserver>(observers);
        }
        for (IBlackListDataObserver observer : copy) {
            observer.onBlackListDataChanged();
        }
    }

    public interface IBlackListDataObserver {
        void onBlackListDataChanged();
    }
}
