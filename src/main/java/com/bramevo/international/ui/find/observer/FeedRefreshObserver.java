/*
 * A process-wide registry of feed-change listeners. Registration ignores null and repeated
 * observers, so each observer appears at most once.
 */
package com.bramevo.international.ui.find.observer;

import com.bramevo.international.ui.feed.model.FeedComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners for changes to a feed made elsewhere (refresh, edit, like, comment).
 */
public class FeedRefreshObserver {

    private static final FeedRefreshObserver instance = new FeedRefreshObserver();

    /**
     * Guarded by this object's lock through the synchronized register and unregister methods.
     */
    private final List<IFeedRefreshObserver> observers = new ArrayList<IFeedRefreshObserver>();

    public static FeedRefreshObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(IFeedRefreshObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(IFeedRefreshObserver observer) {
        observers.remove(observer);
    }

    /**
     * Every callback has an empty default body, so a listener overrides only the events it cares
     * about and ignores the rest.
     */
    public interface IFeedRefreshObserver {
        default void onFeedRefresh(String feedId) {
        }

        default void onFeedChanged(String feedId, String feedData) {
        }

        default void onFeedOperated(String feedId, int opType) {
        }

        default void onCommentChanged(FeedComment comment) {
        }
    }
}
