/*
 * Holds one app-wide list of title-click listeners, and notifyObservers calls each in order of
 * registration. The add, remove and notify methods share the instance's lock.
 */
package com.bramevo.international.utils;

import java.util.ArrayList;

/**
 * @ClassName: CommonTitleDoubleClickObserver
 * @Description: 通用监听通知类
 */
public class CommonTitleDoubleClickObserver {

    private static CommonTitleDoubleClickObserver instance = new CommonTitleDoubleClickObserver();

    public static CommonTitleDoubleClickObserver getInstance() {
        return instance;
    }

    /**
     * Null observers are rejected on add. A repeated add stores a second entry, and removeObserver
     * drops only the first match.
     */
    private ArrayList<ITitleClickObserver> observers = new ArrayList<ITitleClickObserver>();

    public synchronized void notifyObservers() {
        // A callback that registers or unregisters an observer changes this list mid-loop, which
        // can throw ConcurrentModificationException.
        for (ITitleClickObserver observer : observers) {
            if (observer != null) {
                observer.onTitleClick();
            }
        }
    }

    public synchronized void addObserver(ITitleClickObserver observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(ITitleClickObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    public interface ITitleClickObserver {
        public void onTitleClick();
    }
}
