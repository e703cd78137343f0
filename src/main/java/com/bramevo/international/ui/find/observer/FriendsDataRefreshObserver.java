package com.bramevo.international.ui.find.observer;

/**
 * The find screen's mark as a listener for changes to the friends data.
 */
public class FriendsDataRefreshObserver {

    public interface IFriendsDataRefreshObserver {
    }
}
