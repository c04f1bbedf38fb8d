package com.beltador.compat.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks for channel code; every method is a no-op by default, so an
 * implementation overrides only what it needs. Registered through
 * DALREMEXCompat.addActivityLifeCycleListener.
 */
public interface ActivityLifecycleDelegate {
    default void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    default void onNewIntent(Activity activity, Intent intent) {
    }

    default void onStart(Activity activity) {
    }

    default void onRestart(Activity activity) {
    }

    default void onResume(Activity activity) {
    }

    default void onPause(Activity activity) {
    }

    default void onStop(Activity activity) {
    }

    default void onDestroy(Activity activity) {
    }

    default void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    default void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    default void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    default void onSaveInstanceState(Activity activity, Bundle outState) {
    }
}
