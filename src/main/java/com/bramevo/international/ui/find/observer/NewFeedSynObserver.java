/*
 * Keeps a shared list of INewFeedObserver listeners and passes feed events to them. Listeners are
 * added and removed under the instance's lock. notifyFeedJump hands the same feed and int type to
 * each listener, working from a snapshot taken under that lock and calling them on the caller's
 * thread.
 */
package com.bramevo.international.ui.find.observer;

import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners for a newly posted feed: its progress and the jump to it.
 */
public class NewFeedSynObserver {

    private static final NewFeedSynObserver instance = new NewFeedSynObserver();

    private final List<INewFeedObserver> observers = new ArrayList<INewFeedObserver>();

    public static NewFeedSynObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(INewFeedObserver observer) {
        // The contains check compares with equals, so registering the same listener twice still
        // gives one callback per event, and null is ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(INewFeedObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifyFeedJump(BluedIngSelfFeed feed, int type) {
        List<INewFeedObserver> copy;
        synchronized (this) {
            // The snapshot lets onFeedJump unregister its own listener without disturbing the
            // loop.
            copy = new ArrayList<INewFeedObserver>(observers);
        }
        for (INewFeedObserver observer : copy) {
            observer.onFeedJump(feed, type);
        }
    }

    public interface INewFeedObserver {
        /**
         * Both callbacks default to doing nothing, so an implementer overrides only the event it
         * needs.
         */
        default void onNewFeedUpdate(int position) {
        }

        default void onFeedJump(BluedIngSelfFeed feed, int type) {
        }
    }
}
