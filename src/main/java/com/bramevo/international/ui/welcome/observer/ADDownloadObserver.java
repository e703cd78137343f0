/*
 * Keeps one eagerly created instance that holds a list of change listeners. Callers register with
 * addObserver and drop with removeObserver, and notifyObservers calls onChanged on each listener
 * in registration order. All three methods lock the instance, so calls from other threads wait for
 * a running notification.
 */
package com.bramevo.international.ui.welcome.observer;

import java.util.ArrayList;

public class ADDownloadObserver {
    private static ADDownloadObserver instance = new ADDownloadObserver();
    private ArrayList<IADDownloadObserver> observers = new ArrayList<IADDownloadObserver>();

    private ADDownloadObserver() {
    }

    public static ADDownloadObserver getInstance() {
        return instance;
    }

    public synchronized void notifyObservers() {
        for (IADDownloadObserver observer : observers) {
            if (observer != null) {
                observer.onChanged();
            }
        }
    }

    public synchronized void addObserver(IADDownloadObserver observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(IADDownloadObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    public interface IADDownloadObserver {
        void onChanged();
    }
}
