package com.bramevo.android.foundation.media.observer;

/**
 * The players that want to hear of network changes. Nothing in this app reports one, so the
 * observer interface has no methods to implement and no observer needs to be kept.
 */
public class LiveSysNetworkObserver {
    private static final LiveSysNetworkObserver instance = new LiveSysNetworkObserver();

    public static LiveSysNetworkObserver getInstance() {
        return instance;
    }

    public interface ILiveSysNetworkObserver {
    }

    public void register(ILiveSysNetworkObserver observer) {
    }

    public void unregister(ILiveSysNetworkObserver observer) {
    }
}
