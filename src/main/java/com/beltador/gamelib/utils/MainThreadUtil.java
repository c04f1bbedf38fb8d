/*
 * Lazily creates one Handler on the main Looper and uses it to post, delay or remove Runnables, so
 * that any thread can hand work to the main thread.
 */
package com.beltador.gamelib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class MainThreadUtil {
    private static volatile Handler sHandler;

    public static Handler getMainHandler() {
        // With double-checked locking, later calls skip the lock. The second null check stops two
        // racing first callers from each building a Handler.
        if (sHandler == null) {
            synchronized (MainThreadUtil.class) {
                if (sHandler == null) sHandler = new Handler(Looper.getMainLooper());
            }
        }
        return sHandler;
    }

    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void remove(Runnable runnable) {
        getMainHandler().removeCallbacks(runnable);
    }
}
