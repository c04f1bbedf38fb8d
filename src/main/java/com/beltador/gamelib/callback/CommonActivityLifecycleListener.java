/*
 * A concrete base class for listeners, unlike the interface defaults of the compat delegate;
 * LifecycleFactory subclasses it anonymously and overrides only onCreate and onResume.
 */
package com.beltador.gamelib.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * An ActivityLifecycleListener doing nothing; subclasses override what they need.
 */
public class CommonActivityLifecycleListener implements ActivityLifecycleListener {
    /**
     * When forwarded from Activity.onCreate, savedInstanceState is null on a first creation, so
     * subclasses that restore state must check it.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Any work added to these bodies would run for each subclass that leaves the method alone,
     * such as LifecycleFactory's listener for everything but onCreate and onResume.
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }
}
