/*
 * Holds process-wide values that are computed on first read and then reused: a request id, an
 * event id and a session id. Lazy wraps each initializer with double-checked locking.
 */
package com.beltador.gamelib.utils.tlog;

import com.beltador.gamelib.utils.tlog.provider.UuidProvider;

import java.util.concurrent.Callable;

/**
 * Values made once per process, on first use.
 */
public class TLogLazy {
    public static final Lazy<String> firstActiveEventRequestId = new Lazy<>(UuidProvider::newId);
    public static final Lazy<Long> eventId = new Lazy<>(TLogUtil::createEventId);
    public static final Lazy<String> sessionId = new Lazy<>(UuidProvider::newId);

    public static Object getSessionId() {
        return sessionId.getValue();
    }

    public static class Lazy<T> {
        private final Callable<T> initializer;
        private volatile T value;

        public Lazy(Callable<T> initializer) {
            this.initializer = initializer;
        }

        public T getValue() {
            // The volatile field is read once into v, so once the value is set the fast path takes
            // no lock.
            T v = value;
            if (v == null) {
                synchronized (this) {
                    // The check is repeated under the lock so that only one of several racing
                    // threads runs the initializer.
                    if (value == null) {
                        try {
                            // If the initializer returns null, value stays null and the
                            // initializer runs again on the next call.
                            value = initializer.call();
                        } catch (Exception e) {
                            // A checked failure is wrapped so getValue needs no throws clause.
                            // value stays unset, so a later call tries again.
                            throw new RuntimeException(e);
                        }
                    }
                    v = value;
                }
            }
            return v;
        }
    }
}
