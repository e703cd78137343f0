/*
 * Keeps a process-wide list of MNAInfoDataObserver listeners and sends each one a refresh signal.
 * Registering and removing go through the shared instance under its lock. notifyDataRefresh takes
 * a snapshot under that lock, then calls every listener outside it.
 */
package com.bramevo.international.ui.find.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the notifications list to reload.
 */
public class MsgNotificationAllDataObserver {

    private static final MsgNotificationAllDataObserver instance = new MsgNotificationAllDataObserver();

    /**
     * Kept in registration order. registerObserver drops null and anything already present, so no
     * listener is called twice for one notification.
     */
    private final List<MNAInfoDataObserver> observers = new ArrayList<MNAInfoDataObserver>();

    public static MsgNotificationAllDataObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(MNAInfoDataObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(MNAInfoDataObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifyDataRefresh() {
        List<MNAInfoDataObserver> copy;
        synchronized (this) {
            // The loop works on this copy, so a listener that registers or unregisters during its
            // callback cannot break the iteration. One added meanwhile is first called on the next
            // notification.
            copy = new ArrayList<MNAInfoDataObserver>(observers);
        }
        for (MNAInfoDataObserver observer : copy) {
            observer.onDataRefresh();
        }
    }

    public interface MNAInfoDataObserver {
        void onDataRefresh();
    }
}
