/*
 * A process-wide singleton holds the listeners for relationship changes. Screens register and
 * unregister themselves, and the code that changes a relationship calls notifyObservers, which
 * hands the uid and the new value to each listener registered at that moment.
 */
package com.bramevo.international.ui.user.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells user lists that the relationship to a user changed (follow, unfollow, block).
 */
public class RelationshipObserver {

    private static final RelationshipObserver instance = new RelationshipObserver();

    private final List<IRelationshipObserver> observers = new ArrayList<IRelationshipObserver>();

    public static RelationshipObserver getInstance() {
        return instance;
    }

    public synchronized void registerObserver(IRelationshipObserver observer) {
        // Null and a listener already in the list are ignored, so registering twice still yields
        // one callback per change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(IRelationshipObserver observer) {
        observers.remove(observer);
    }

    /** Runs on the caller's thread; an observer may unregister itself meanwhile. */
    public void notifyObservers(String uid, String relationship) {
        List<IRelationshipObserver> copy;
        synchronized (this) {
            // The snapshot is taken under the lock so the callbacks can run unlocked; a listener
            // added or removed during the loop only affects the next notification.
            copy = new ArrayList<IRelationshipObserver>(observers);
        }
        for (IRelationshipObserver observer : copy) {
            observer.onRelationshipChanged(uid, relationship);
        }
    }

    public interface IRelationshipObserver {
        void onRelationshipChanged(String uid, String relationship);
    }
}
