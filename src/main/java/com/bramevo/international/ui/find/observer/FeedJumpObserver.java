package com.bramevo.international.ui.find.observer;

import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed tab's listener for jumps to a feed, e.g. after posting one.
 */
public class FeedJumpObserver {

    private static final FeedJumpObserver instance = new FeedJumpObserver();

    private final List<IFeedJumpObserver> observers = new ArrayList<IFeedJumpObserver>();

    public static FeedJumpObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(IFeedJumpObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(IFeedJumpObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifyFeedJump(BluedIngSelfFeed feed, int type) {
        List<IFeedJumpObserver> copy;
        synchronized (this) {
            copy = new ArrayList<IFeedJumpObserver>(observers);
        }
        for (IFeedJumpObserver observer : copy) {
            observer.onFeedJump(feed, type);
        }
    }

    public interface IFeedJumpObserver {
        /** type 2 puts the feed on top of the list, type 3 scrolls to the top. */
        void onFeedJump(BluedIngSelfFeed feed, int type);
    }
}
