package com.bramevo.android.foundation.media.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The players that want to hear of network changes. Nothing in this app reports one, so the
 * observer interface has no methods to implement.
 */
public class LiveSysNetworkObserver {
    private static final LiveSysNetworkObserver instance = new LiveSysNetworkObserver();

    private final List<ILiveSysNetworkObserver> observers = new ArrayList<>();

    public static LiveSysNetworkObserver getInstance() {
        return instance;
    }

    public interface ILiveSysNetworkObserver {
    }

    public synchronized void register(ILiveSysNetworkObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregister(ILiveSysNetworkObserver observer) {
        observers.remove(observer);
    }
}
