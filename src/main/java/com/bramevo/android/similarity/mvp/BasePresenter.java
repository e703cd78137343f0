package com.bramevo.android.similarity.mvp;

/**
 * Base of the screens' presenters. Presenters override only the steps they need.
 */
public interface BasePresenter {

    /** The view is ready: the presenter loads its first data. */
    default void start() {
    }

    /** The view is going away: the presenter drops its reference to it. */
    default void detachView() {
    }
}
