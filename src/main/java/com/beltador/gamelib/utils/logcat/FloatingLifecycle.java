package com.beltador.gamelib.utils.logcat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Puts the floating log entry on every activity that comes to the front, and takes it off when
 * the activity leaves.
 */
public class FloatingLifecycle implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogcatFloatingWindow.autoShow(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogcatFloatingWindow.hide(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
