package com.beltador.gamelib.internal;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.utils.FetchSdkConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each config-fetch event to the added listeners, in the order they were added; the caller
 * adds at most one listener of each class (see contains).
 */
public class OnFetchSdkConfigEventListener implements FetchSdkConfig.OnFetchListener {
    private final List<FetchSdkConfig.OnFetchListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Whether a listener of exactly this class has been added.
     */
    public boolean contains(Class<?> listenerClass) {
        for (FetchSdkConfig.OnFetchListener listener : listeners) {
            if (listener.getClass() == listenerClass) return true;
        }
        return false;
    }

    public void add(FetchSdkConfig.OnFetchListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onEvent(FetchSdkConfig.Status status, Object data) {
        for (FetchSdkConfig.OnFetchListener listener : listeners) {
            try {
                listener.onEvent(status, data);
            } catch (Throwable e) {
                PGLog.w(listener.getClass().getName() + " failed on " + status, e);
            }
        }
    }
}
