/*
 * Base class for overlay views inside ChatRoomFragment. setShown creates the view on first show,
 * adds it to the container and routes show and hide through onVisibilityChanged, which notifies
 * the registered IShowStateListener objects. Visibility is read from rootView itself, so a
 * subclass must set its root to VISIBLE or GONE for isShown and the back handling to follow.
 */
package com.bramevo.international.chatroom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class ChatRoomSubViewBase {
    private ArrayList<IShowStateListener> stateListeners = new ArrayList<IShowStateListener>();
    protected ChatRoomFragment fragment;
    protected LayoutInflater inflater;
    protected ViewGroup container;
    protected View rootView;

    public static interface IShowStateListener {
        void onShowStateChanged(ChatRoomSubViewBase picker, boolean isShown);
    }

    public void addStateListener(IShowStateListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // change, in the order it was added.
        if (null != listener && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(IShowStateListener listener) {
        if (null != listener && stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
    }

    public ChatRoomSubViewBase(ChatRoomFragment fragment, LayoutInflater inflater,
                               ViewGroup container) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.container = container;
    }

    /**
     * Calls that would not change the state are ignored: showing a visible view or hiding a hidden
     * one does nothing.
     */
    public final void setShown(boolean shown) {
        if (shown) {
            if (!isShown()) {
                // The view is created lazily on first show
                if (null == rootView) {
                    rootView = createView(inflater, container);

                    // With a null container the view is still created but never attached, and
                    // showing it is left to the subclass.
                    if (null != container) {
                        container.addView(rootView);
                    }
                }

                onVisibilityChanged(true);
            }
        } else {
            if (isShown()) {
                onVisibilityChanged(false);
            }
        }
    }

    public final boolean isShown() {
        // A view that was never created counts as hidden.
        return null != rootView && rootView.getVisibility() == View.VISIBLE;
    }

    public final boolean dispatchBackPressed() {
        if (isShown()) {
            return onBackPressed();
        }
        return false;
    }

    /**
     * Subclasses that override this must call super, or the state listeners are never told.
     */
    protected void onVisibilityChanged(boolean shown) {
        notifyStateListeners(shown);
    }

    private void notifyStateListeners(boolean shown) {
        for (IShowStateListener listener : stateListeners) {
            if (null != listener) {
                listener.onShowStateChanged(this, shown);
            }
        }
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract boolean onBackPressed();
}
