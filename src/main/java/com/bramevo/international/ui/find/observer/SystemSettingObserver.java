package com.bramevo.international.ui.find.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the "mine" tab that the logged-in user's data (counts, name, avatar) changed.
 */
public class SystemSettingObserver {

    private static final SystemSettingObserver instance = new SystemSettingObserver();

    private final List<ISystemSettingObserver> observers = new ArrayList<ISystemSettingObserver>();

    public static SystemSettingObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(ISystemSettingObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(ISystemSettingObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifyObservers() {
        List<ISystemSettingObserver> copy;
        synchronized (this) {
            copy = new ArrayList<ISystemSettingObserver>(observers);
        }
        for (ISystemSettingObserver observer : copy) {
            observer.onUserInfoChanged();
        }
    }

    public interface ISystemSettingObserver {
        void onUserInfoChanged();
    }
}
