/*
 * A single process-wide broadcaster of media-page events. register, unregister and the snapshot
 * lock on the instance. Each notify copies the list under that lock, then calls the observers
 * outside it, in the order they were registered.
 */
package com.bramevo.android.foundation.media.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screen hosting a media page what happened on it (dragged, closed, long pressed, Back).
 */
public class EventCallbackObserver {
    private static final EventCallbackObserver instance = new EventCallbackObserver();

    /**
     * Guarded by this object's monitor. It holds no two observers that are equal.
     */
    private final List<IEventCallback> observers = new ArrayList<>();

    public static EventCallbackObserver getInstance() {
        return instance;
    }

    /** An observer overrides the events it handles. */
    public interface IEventCallback {
        default void onLayoutClosed() {
        }

        default void onLayoutRestored() {
        }

        default void onDragging(int offset) {
        }

        default void onLongClick(String videoUrl, String previewUrl, int width, int height) {
        }

        default void onBackPressed() {
        }
    }

    public synchronized void register(IEventCallback observer) {
        // contains uses equals, so a second register of the same observer is ignored and it is
        // told once per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregister(IEventCallback observer) {
        // Removing an observer that was never registered does nothing.
        observers.remove(observer);
    }

    // Each notify works on a copy, so an observer may unregister itself while being told.
    private synchronized List<IEventCallback> copy() {
        return new ArrayList<>(observers);
    }

    public void notifyLayoutClosed() {
        // Because the copy is taken first, an observer added during this loop is not told until
        // the next event. One removed during the loop is still told this time.
        for (IEventCallback observer : copy()) {
            observer.onLayoutClosed();
        }
    }

    public void notifyLayoutRestored() {
        for (IEventCallback observer : copy()) {
            observer.onLayoutRestored();
        }
    }

    public void notifyDragging(int offset) {
        for (IEventCallback observer : copy()) {
            observer.onDragging(offset);
        }
    }

    public void notifyLongClick(String videoUrl, String previewUrl, int width, int height) {
        for (IEventCallback observer : copy()) {
            observer.onLongClick(videoUrl, previewUrl, width, height);
        }
    }

    public void notifyBackPressed() {
        for (IEventCallback observer : copy()) {
            observer.onBackPressed();
        }
    }
}
