/*
 * A ThreadFactory for log executors, used for example by the tlog retry executor.
 */
package com.beltador.gamelib.utils.tlog;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads named prefix-1, prefix-2, ...
 */
public class TLogThreadFactory implements ThreadFactory {
    private final String namePrefix;
    private final AtomicInteger count = new AtomicInteger();

    public TLogThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet numbers threads from 1 and stays unique when several threads are created
        // at once.
        Thread thread = new Thread(r, namePrefix + "-" + count.incrementAndGet());
        // Daemon threads do not keep the JVM alive when the process exits.
        thread.setDaemon(true);
        return thread;
    }
}
