/*
 * Keeps one process-wide list of IdDispatcher listeners and passes each (type, id) pair given to
 * dispatch to all of them in registration order. The list is a CopyOnWriteArrayList, so register
 * may run while dispatch loops; a running loop keeps the list it started with.
 */
package com.beltador.gamelib.utils.tlog.api;

import com.beltador.eki_library.log.PGLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every device id an id provider obtains ("android", "oaid", "gaid", "firebase", "appsflyer",
 * "box") to the registered dispatchers.
 */
public class TLogIdManager {
    private static final TLogIdManager INSTANCE = new TLogIdManager();
    private final List<IdDispatcher> dispatchers = new CopyOnWriteArrayList<>();

    public static TLogIdManager getInstance() {
        return INSTANCE;
    }

    private TLogIdManager() {
    }

    public void register(IdDispatcher dispatcher) {
        // Skips null and listeners already present by equals. The check and the add are separate
        // steps, so two threads registering the same listener at once could both add it.
        if (dispatcher != null && !dispatchers.contains(dispatcher)) {
            dispatchers.add(dispatcher);
        }
    }

    public void dispatch(String type, String id) {
        for (IdDispatcher dispatcher : dispatchers) {
            // A listener that throws is logged, and the remaining listeners still receive the id.
            try {
                dispatcher.onIdReceived(type, id);
            } catch (Throwable e) {
                PGLog.w(e);
            }
        }
    }

    public interface IdDispatcher {
        void onIdReceived(String type, String id);
    }
}
