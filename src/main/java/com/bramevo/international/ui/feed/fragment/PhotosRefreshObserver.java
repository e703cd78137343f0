package com.bramevo.international.ui.feed.fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens showing picked photos that the picker changed the selection.
 */
public class PhotosRefreshObserver {

    private static final PhotosRefreshObserver instance = new PhotosRefreshObserver();

    private final List<IPhotosRefreshObserver> observers = new ArrayList<IPhotosRefreshObserver>();

    public static PhotosRefreshObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(IPhotosRefreshObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(IPhotosRefreshObserver observer) {
        observers.remove(observer);
    }

    public synchronized void notifyRefresh() {
        for (IPhotosRefreshObserver observer : new ArrayList<IPhotosRefreshObserver>(observers)) {
            observer.onPhotosRefresh();
        }
    }

    public interface IPhotosRefreshObserver {
        void onPhotosRefresh();
    }
}
