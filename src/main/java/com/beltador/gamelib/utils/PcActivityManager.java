/*
 * Keeps a list of live activities, ordered by their last create or resume, and a count of started
 * activities. Lifecycle callbacks registered in init feed both. Foreground listeners fire only
 * when the count moves from 0 to 1 or drops to 0. getTopActivity scans the list from its newest
 * end. The list, the count and init are guarded by the class lock. Listeners are called after that
 * lock is released. Nothing is tracked until init has run, apart from the activity it seeds.
 */
package com.beltador.gamelib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.beltador.gamelib.DALREMEX;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's activities: the top one, and whether the app is in the foreground (at least one
 * activity started). Listeners hear each switch: onForeBackground(true) = now in the foreground,
 * onForeBackground(false) = now in the background.
 */
public class PcActivityManager {

    public interface OnForeBackground {
        void onForeBackground(boolean hasForeground);
    }

    /**
     * Ordered oldest to newest by last create or resume. Destroyed activities leave the list.
     * Finishing ones stay until they are destroyed, which is why getTopActivity skips them.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    /**
     * Copy-on-write, so a listener that registers or removes listeners during notifyListeners does
     * not disturb the loop in progress.
     */
    private static final List<OnForeBackground> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Number of activities between onStart and onStop; any value above 0 means foreground.
     */
    private static int startedCount;
    private static Application sApplication;

    public static synchronized void init(Application application) {
        // Calling again with the same Application does nothing, so its callbacks are not
        // registered twice.
        if (application == null || sApplication == application) return;
        sApplication = application;
        // The host activity may already run when the SDK boots late (init's fallback).
        Activity current = DALREMEX.getInstance().getActivity();
        // Counts that activity as started because its onActivityStarted happened before the
        // callbacks existed. Without this, the app would read as background until the next start.
        if (current != null && !current.isFinishing() && !ACTIVITIES.contains(current)) {
            ACTIVITIES.add(current);
            startedCount = 1;
        }
        // Registered on the Application, so these callbacks fire for every activity of the process
        // from now on.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (PcActivityManager.class) {
                    // Remove then add moves an already tracked activity to the end, so the list
                    // holds no duplicates and its last entry is the newest.
                    ACTIVITIES.remove(activity);
                    ACTIVITIES.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                boolean changed;
                synchronized (PcActivityManager.class) {
                    // The post-increment compares the old value, so only the 0 to 1 step reports
                    // foreground; a second activity starting (1 to 2) stays silent.
                    changed = startedCount++ == 0;
                }
                // Listeners are called after the lock is released, so they run without holding it.
                if (changed) notifyListeners(true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (PcActivityManager.class) {
                    ACTIVITIES.remove(activity);
                    ACTIVITIES.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                boolean changed;
                synchronized (PcActivityManager.class) {
                    // The guard keeps the count from going below 0. changed is true whenever the
                    // count ends at 0.
                    if (startedCount > 0) startedCount--;
                    changed = startedCount == 0;
                }
                if (changed) notifyListeners(false);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (PcActivityManager.class) {
                    ACTIVITIES.remove(activity);
                }
            }
        });
    }

    private static void notifyListeners(boolean hasForeground) {
        for (OnForeBackground listener : LISTENERS) {
            listener.onForeBackground(hasForeground);
        }
    }

    /**
     * The most recently created or resumed activity still alive; before any is tracked, the
     * activity given to DALREMEX.
     */
    public static synchronized Activity getTopActivity() {
        // Walks from newest to oldest and skips activities that are finishing but not yet
        // destroyed. When none is left, it falls back to DALREMEX's activity.
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity activity = ACTIVITIES.get(i);
            if (!activity.isFinishing()) return activity;
        }
        return DALREMEX.getInstance().getActivity();
    }

    public static synchronized boolean isInForeground() {
        return startedCount > 0;
    }

    public static boolean isInBackground() {
        return !isInForeground();
    }

    public static void register(OnForeBackground listener) {
        // A listener already registered is not added again, so it hears each switch once.
        if (listener != null && !LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void remove(OnForeBackground listener) {
        LISTENERS.remove(listener);
    }
}
