package com.bramevo.international.ui.user.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners for photos or feeds removed from a user's album.
 */
public class AlbumDataObserver {

    private static final AlbumDataObserver instance = new AlbumDataObserver();

    private final List<IAlbumObserver> observers = new ArrayList<IAlbumObserver>();

    public static AlbumDataObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(IAlbumObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(IAlbumObserver observer) {
        observers.remove(observer);
    }

    public interface IAlbumObserver {
        /** isDelete: id is a removed feed id; otherwise the pid of a removed photo. */
        void onAlbumRemoved(boolean isDelete, String id);
    }
}
