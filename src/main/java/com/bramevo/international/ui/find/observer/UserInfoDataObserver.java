/*
 * Keeps a shared list of IUserInfoDataObserver listeners and asks each to refresh its user info.
 * register and unregister change the list under the instance lock. notifyObservers copies the list
 * under that lock and calls refreshUserInfo on each listener outside it.
 */
package com.bramevo.international.ui.find.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells open profile pages that the user data changed (follow, block, edit).
 */
public class UserInfoDataObserver {

    private static final UserInfoDataObserver instance = new UserInfoDataObserver();

    private final List<IUserInfoDataObserver> observers = new ArrayList<IUserInfoDataObserver>();

    public static UserInfoDataObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(IUserInfoDataObserver observer) {
        // Null is dropped, and a listener already present by equals is not added again.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(IUserInfoDataObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifyObservers() {
        List<IUserInfoDataObserver> copy;
        synchronized (this) {
            // Iterating the copy lets a listener unregister inside refreshUserInfo without a
            // concurrent-modification failure.
            copy = new ArrayList<IUserInfoDataObserver>(observers);
        }
        for (IUserInfoDataObserver observer : copy) {
            observer.refreshUserInfo();
        }
    }

    public interface IUserInfoDataObserver {
        void refreshUserInfo();
    }
}
