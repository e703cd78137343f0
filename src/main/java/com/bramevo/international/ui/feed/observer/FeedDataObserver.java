/*
 * Fans out feed events to every registered listener in the order the listeners were added: a
 * deletion, a field update, a count change or a new comment. A shared instance comes from
 * getInstance, while the public constructor can still create independent instances. Every method
 * locks the instance. A callback must not add or remove listeners on the same thread, because the
 * reentrant lock lets it through and the ArrayList iteration then throws
 * ConcurrentModificationException.
 */
package com.bramevo.international.ui.feed.observer;

import com.bramevo.international.ui.feed.model.FeedComment;

import java.util.ArrayList;

public class FeedDataObserver {

    private ArrayList<IFeedDataObserver> observers;
    private static FeedDataObserver instance = new FeedDataObserver();

    public FeedDataObserver() {
        observers = new ArrayList<IFeedDataObserver>();
    }

    public static FeedDataObserver getInstance() {
        return instance;
    }

    public synchronized void notifyFeedDeleted(String feedId) {
        for (IFeedDataObserver observer : observers) {
            if (observer != null) {
                observer.onFeedDeleted(feedId);
            }
        }
    }
    
    public synchronized void notifyFeedUpdated(String feedId, String field) {
        for (IFeedDataObserver observer : observers) {
            if (observer != null) {
                observer.onFeedUpdated(feedId, field);
            }
        }
    }
    
    public synchronized void notifyFeedCountChanged(String feedId, int value) {
        for (IFeedDataObserver observer : observers) {
            if (observer != null) {
                observer.onFeedCountChanged(feedId, value);
            }
        }
    }

    public synchronized void notifyCommentAdded(FeedComment comment) {
        for (IFeedDataObserver observer : observers) {
            if (observer != null) {
                observer.onCommentAdded(comment);
            }
        }
    }

    /**
     * Null is ignored and duplicates are kept, so one listener added twice receives each event
     * twice. removeObserver drops only the first matching entry.
     */
    public synchronized void addObserver(IFeedDataObserver observer) {
        if (observer != null)
            observers.add(observer);
    }

    public synchronized void removeObserver(IFeedDataObserver observer) {
        if (observer != null)
            observers.remove(observer);
    }

    /**
     * Every callback has an empty default, so a listener overrides only the events it cares about.
     */
    public interface IFeedDataObserver {
        default void onFeedDeleted(String feedId) {
        }
        default void onFeedUpdated(String feedId, String field) {
        }
        default void onFeedCountChanged(String feedId, int value) {
        }
        default void onCommentAdded(FeedComment comment) {
        }
    }
}
