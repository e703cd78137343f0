// Stand-in for LiveEventBus (com.jeremyliao:live-event-bus): a small working bus on LiveData.
package com.jeremyliao.liveeventbus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * One MutableLiveData per key: setValue (main thread) delivers to the observers of that key,
 * observe(owner, observer) delivers only while the owner is active and drops the observer when
 * it is destroyed. As in LiveEventBus, an observer gets only the values set after it started
 * observing (events are not replayed to later observers).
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
            channel = new Channel<>();
            bus.put(key, channel);
        }
        @SuppressWarnings("unchecked")
        MutableLiveData<T> typed = (MutableLiveData<T>) (MutableLiveData<?>) channel;
        return typed;
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    /**
     * A MutableLiveData that hands each observer only the values set after observe().
     */
    private static final class Channel<T> extends MutableLiveData<T> {
        private int version;
        private final Map<Observer<T>, Observer<T>> wrappers = new HashMap<>();

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(LifecycleOwner owner, final Observer<T> observer) {
            final int startVersion = version;
            Observer<T> wrapper = new Observer<T>() {
                @Override
                public void onChanged(T value) {
                    if (version > startVersion) {
                        observer.onChanged(value);
                    }
                }
            };
            wrappers.put(observer, wrapper);
            super.observe(owner, wrapper);
        }

        @Override
        public void removeObserver(Observer<T> observer) {
            Observer<T> wrapper = wrappers.remove(observer);
            super.removeObserver(wrapper != null ? wrapper : observer);
        }
    }
}
