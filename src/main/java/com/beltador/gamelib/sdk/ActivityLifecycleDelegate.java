/*
 * Hands each lifecycle callback of the host activity, with its arguments unchanged, to the
 * listeners that DALREMEX holds. It keeps no state of its own. The list is fetched again on every
 * callback. A listener that throws ends the loop for that callback, and the exception reaches the
 * activity.
 */
package com.beltador.gamelib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.callback.ActivityLifecycleListener;

/**
 * Passes every lifecycle call of the host activity on to the listeners registered on DALREMEX, in
 * registration order.
 */
public class ActivityLifecycleDelegate implements ActivityLifecycleListener {

    /**
     * Fetched on every call rather than cached, so the delegate always uses whatever DALREMEX
     * currently returns.
     */
    private static Iterable<ActivityLifecycleListener> listeners() {
        return DALREMEX.getInstance().getActivityLifeCycleListener();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The same Bundle reaches every listener; Android passes null for it on a first launch.
        for (ActivityLifecycleListener l : listeners()) l.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityLifecycleListener l : listeners()) l.onNewIntent(activity, intent);
    }

    @Override
    public void onStart(Activity activity) {
        for (ActivityLifecycleListener l : listeners()) l.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        for (ActivityLifecycleListener l : listeners()) l.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        for (ActivityLifecycleListener l : listeners()) l.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        for (ActivityLifecycleListener l : listeners()) l.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        for (ActivityLifecycleListener l : listeners()) l.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Listeners are not unregistered here; each one receives the destroy just like any other
        // callback.
        for (ActivityLifecycleListener l : listeners()) l.onDestroy(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The same arrays go to every listener, so if one listener changes them, the listeners
        // after it see the change.
        for (ActivityLifecycleListener l : listeners()) l.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (ActivityLifecycleListener l : listeners()) l.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request codes are not filtered here, so each listener must pick out its own results.
        for (ActivityLifecycleListener l : listeners()) l.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (ActivityLifecycleListener l : listeners()) l.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleListener l : listeners()) l.onRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        // outState is shared: values written by earlier listeners are visible to later ones, and
        // all of them are saved together.
        for (ActivityLifecycleListener l : listeners()) l.onSaveInstanceState(activity, outState);
    }
}
