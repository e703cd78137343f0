/*
 * Tells registered listeners whether the view has switched to or from full screen, passing the
 * flag to each listener in the order they were added. The private constructor leaves getInstance
 * as the only way to reach it. The shared instance is built lazily, on the first getInstance call,
 * when the nested holder class is initialized.
 */
package com.bramevo.international.ui.feed.observer;

import java.util.ArrayList;

/**
 * 全屏与非全屏观察者模式
 */
public class ScaleChangeObserver {

    private ArrayList<IScaleChangeObserver> observers;

    private ScaleChangeObserver() {
        observers = new ArrayList<IScaleChangeObserver>();
    }

    public static ScaleChangeObserver getInstance() {
        return ScaleChangeObserverInstance.instance;
    }

    public synchronized void notifyScaleChanged(boolean isFullScreen) {
        for (IScaleChangeObserver observer : observers) {
            if (observer != null) {
                observer.onScaleChanged(isFullScreen);
            }
        }
    }

    /**
     * Nulls are skipped, but duplicates are kept, so a listener added twice gets each change
     * twice.
     */
    public synchronized void addObserver(IScaleChangeObserver observer) {
        if (observer != null)
            observers.add(observer);
    }

    public synchronized void removeObserver(IScaleChangeObserver observer) {
        if (observer != null)
            observers.remove(observer);
    }

    public interface IScaleChangeObserver {
        void onScaleChanged(boolean isFullState);
    }

    static class ScaleChangeObserverInstance {
        //在类初始化时，已经自动实现了同步。
        private static final ScaleChangeObserver instance = new ScaleChangeObserver();

        private ScaleChangeObserverInstance() {
        }
    }
}
