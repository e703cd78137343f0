package com.bramevo.international.ui.feed.fragment;

/**
 * The picker's signal that it changed the selection. No screen of this app listens for it, so
 * there is no one to tell.
 */
public class PhotosRefreshObserver {

    private static final PhotosRefreshObserver instance = new PhotosRefreshObserver();

    public static PhotosRefreshObserver getInstance() {
        return instance;
    }

    public void notifyRefresh() {
    }
}
