/*
 * One shared cached thread pool for SDK work, handed out by getDefaultExecutorService; idle
 * threads are reused and new ones are made on demand.
 */
package com.beltador.gamelib.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's worker threads.
 */
public class SdkExecutors {
    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dalremex-sdk-" + count.incrementAndGet());
            // Daemon, so pool threads never keep the JVM running on their own.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ExecutorService getDefaultExecutorService() {
        return DEFAULT;
    }
}
