/*
 * Broadcasts int operation states to registered listeners, either as a single state or as an
 * original-and-new pair. getInstance returns one shared instance, though the public constructor
 * still allows separate instances, each with its own list. Every method locks the instance, so
 * registration and notification from different threads never interleave.
 */
package com.bramevo.international.ui.feed.observer;

import java.util.ArrayList;

public class DetailOperateObserver {

    private ArrayList<IDetailOperateObserver> observers;
    private static DetailOperateObserver instance = new DetailOperateObserver();

    public DetailOperateObserver() {
        observers = new ArrayList<IDetailOperateObserver>();
    }

    public static DetailOperateObserver getInstance() {
        return instance;
    }

    /**
     * Callbacks run in registration order on the caller's thread. A listener must not add or
     * remove listeners from inside a callback, because the lock is reentrant and the ArrayList
     * iteration would then throw ConcurrentModificationException.
     */
    public synchronized void notifyOperated(int operateState) {
        for (IDetailOperateObserver observer : observers) {
            if (observer != null) {
                observer.onOperated(operateState);
            }
        }
    }

    public synchronized void notifyOperatedPair(int oriOperateState, int operateState) {
        for (IDetailOperateObserver observer : observers) {
            if (observer != null) {
                observer.onOperatedPair(oriOperateState, operateState);
            }
        }
    }

    /**
     * Null is ignored and duplicates are not checked, so a listener added twice is notified twice.
     */
    public synchronized void addObserver(IDetailOperateObserver observer) {
        if (observer != null)
            observers.add(observer);
    }

    public synchronized void removeObserver(IDetailOperateObserver observer) {
        observers.remove(observer);
    }

    public interface IDetailOperateObserver {
        void onOperated(int operateState);

        void onOperatedPair(int oriOperateState, int operateState);

    }
}
