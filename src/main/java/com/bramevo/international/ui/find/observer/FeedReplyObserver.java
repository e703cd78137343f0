package com.bramevo.international.ui.find.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the comment list whether a reply box (with its keyboard) is open.
 */
public class FeedReplyObserver {

    private static final FeedReplyObserver instance = new FeedReplyObserver();

    private final List<IFeedReplyObserver> observers = new ArrayList<IFeedReplyObserver>();

    public static FeedReplyObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(IFeedReplyObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(IFeedReplyObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifyReplyState(boolean isVisible) {
        List<IFeedReplyObserver> copy;
        synchronized (this) {
            copy = new ArrayList<IFeedReplyObserver>(observers);
        }
        for (IFeedReplyObserver observer : copy) {
            observer.onVisibilityChanged(isVisible);
        }
    }

    public interface IFeedReplyObserver {
        void onVisibilityChanged(boolean isVisible);
    }
}
