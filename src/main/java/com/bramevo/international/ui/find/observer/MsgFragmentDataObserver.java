package com.bramevo.international.ui.find.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the message screen's tabs: which one to show and their new-data dots.
 */
public class MsgFragmentDataObserver {

    private static final MsgFragmentDataObserver instance = new MsgFragmentDataObserver();

    private final List<DataRefreshObserver> observers = new ArrayList<DataRefreshObserver>();

    public static MsgFragmentDataObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(DataRefreshObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(DataRefreshObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifySwitchTab(int index) {
        for (DataRefreshObserver observer : snapshot()) {
            observer.switchTab(index);
        }
    }

    /** The tab has new data, so its dot shows. */
    public void notifyShowTabDot(int index) {
        for (DataRefreshObserver observer : snapshot()) {
            observer.showTabDot(index);
        }
    }

    /** The tab's data was loaded, so its new-data dot goes. */
    public void notifyDataChanged(int index) {
        for (DataRefreshObserver observer : snapshot()) {
            observer.hideTabDot(index);
        }
    }

    private synchronized List<DataRefreshObserver> snapshot() {
        return new ArrayList<DataRefreshObserver>(observers);
    }

    public interface DataRefreshObserver {
        void showTabDot(int index);

        void hideTabDot(int index);

        void switchTab(int index);
    }
}
