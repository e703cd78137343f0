package com.bramevo.android.similarity.mvp;

/**
 * Base of the screens' views, typed by the presenter that drives them.
 */
public interface BaseView<P> {
}
