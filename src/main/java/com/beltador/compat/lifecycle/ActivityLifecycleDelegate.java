/*
 * Lets channel code compiled against the compat package receive the host activity's lifecycle.
 * Because it is a subtype of the gamelib ActivityLifecycleListener, DALREMEX stores and calls a
 * delegate like any other listener, and the empty default bodies keep implementations short.
 */
package com.beltador.compat.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beltador.gamelib.callback.ActivityLifecycleListener;

/**
 * Activity lifecycle callbacks for channel code; every method is a no-op by default, so an
 * implementation overrides only what it needs. Registered through
 * DALREMEXCompat.addActivityLifeCycleListener.
 */
public interface ActivityLifecycleDelegate extends ActivityLifecycleListener {
    @Override
    default void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    default void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    default void onStart(Activity activity) {
    }

    @Override
    default void onRestart(Activity activity) {
    }

    @Override
    default void onResume(Activity activity) {
    }

    @Override
    default void onPause(Activity activity) {
    }

    @Override
    default void onStop(Activity activity) {
    }

    @Override
    default void onDestroy(Activity activity) {
    }

    /**
     * As in Activity.onRequestPermissionsResult, grantResults[i] is the answer for permissions[i],
     * and a delegate should act only on request codes it issued itself.
     */
    @Override
    default void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    default void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    default void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    default void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * outState is the Bundle to write into, and what is written here is what a later
     * onRestoreInstanceState or onCreate can read back.
     */
    @Override
    default void onSaveInstanceState(Activity activity, Bundle outState) {
    }
}
