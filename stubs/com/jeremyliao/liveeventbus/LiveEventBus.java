// Stand-in for LiveEventBus (com.jeremyliao:live-event-bus): a small working bus on LiveData.
package com.jeremyliao.liveeventbus;

import android.arch.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * One MutableLiveData per key: setValue (main thread) delivers to the observers of that key,
 * observe(owner, observer) delivers only while the owner is active and drops the observer when
 * it is destroyed. Like LiveData, a new observer first gets the last value posted.
 */
public final class LiveEventBus {
    private static final LiveEventBus instance = new LiveEventBus();

    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveEventBus get() {
        return instance;
    }

    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        MutableLiveData<Object> channel = bus.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            bus.put(key, channel);
        }
        @SuppressWarnings("unchecked")
        MutableLiveData<T> typed = (MutableLiveData<T>) (MutableLiveData<?>) channel;
        return typed;
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }
}
