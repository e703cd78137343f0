/*
 * Keeps one shared list of refresh listeners and calls each of them on notifyObservers, all under
 * the instance's lock.
 */
package com.bramevo.international.utils;

import java.util.ArrayList;

/**
 * @ClassName: CommonDataRefreshObserver
 * @Description: 通用监听通知类
 */
public class CommonDataRefreshObserver {

    private static CommonDataRefreshObserver instance = new CommonDataRefreshObserver();

    public static CommonDataRefreshObserver getInstance() {
        return instance;
    }

    /**
     * Duplicates are kept, so an observer added twice is called twice and needs two removals.
     */
    private ArrayList<IDataRefreshObserver> observers = new ArrayList<IDataRefreshObserver>();

    public synchronized void notifyObservers() {
        // Callbacks run on the caller's thread while the lock is held. Adding or removing
        // observers from inside a callback changes the list mid-loop and can throw
        // ConcurrentModificationException.
        for (IDataRefreshObserver observer : observers) {
            if (observer != null) {
                observer.onDataRefresh();
            }
        }
    }

    public synchronized void addObserver(IDataRefreshObserver observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(IDataRefreshObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    public interface IDataRefreshObserver {
        public void onDataRefresh();
    }
}
