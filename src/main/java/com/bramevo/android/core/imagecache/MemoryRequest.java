package com.bramevo.android.core.imagecache;

import java.util.ArrayList;
import java.util.List;

/**
 * Frees image memory on request (e.g. before decoding a large bitmap, or after running out) and
 * tells the registered listeners to free theirs.
 */
public class MemoryRequest {

    public interface MemoryListener {
        void onReleaseMemory();
    }

    private static final MemoryRequest instance = new MemoryRequest();

    private final List<MemoryListener> listeners = new ArrayList<>();

    public static MemoryRequest getInstance() {
        return instance;
    }

    public synchronized void addListener(MemoryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(MemoryListener listener) {
        listeners.remove(listener);
    }

    public void releaseMemory() {
        RecyclingImageLoader.clearMemoryCache();
        List<MemoryListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (MemoryListener listener : copy) {
            listener.onReleaseMemory();
        }
    }
}
