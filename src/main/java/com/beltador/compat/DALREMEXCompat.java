package com.beltador.compat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beltador.compat.lifecycle.ActivityLifecycleDelegate;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.callback.ActivityLifecycleListener;

/**
 * Entry points of DALREMEX for channel code that is built against the compat types.
 */
public class DALREMEXCompat {

    /**
     * Registers the delegate with DALREMEX, which forwards every activity lifecycle callback to it.
     */
    public static void addActivityLifeCycleListener(final ActivityLifecycleDelegate delegate) {
        DALREMEX.getInstance().addActivityLifeCycleListener(new ActivityLifecycleListener() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
                delegate.onCreate(activity, savedInstanceState);
            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {
                delegate.onNewIntent(activity, intent);
            }

            @Override
            public void onStart(Activity activity) {
                delegate.onStart(activity);
            }

            @Override
            public void onRestart(Activity activity) {
                delegate.onRestart(activity);
            }

            @Override
            public void onResume(Activity activity) {
                delegate.onResume(activity);
            }

            @Override
            public void onPause(Activity activity) {
                delegate.onPause(activity);
            }

            @Override
            public void onStop(Activity activity) {
                delegate.onStop(activity);
            }

            @Override
            public void onDestroy(Activity activity) {
                delegate.onDestroy(activity);
            }

            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                delegate.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }

            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                delegate.onConfigurationChanged(activity, newConfig);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                delegate.onActivityResult(activity, requestCode, resultCode, data);
            }

            @Override
            public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
                delegate.onWindowFocusChanged(activity, hasFocus);
            }

            @Override
            public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
                delegate.onRestoreInstanceState(activity, savedInstanceState);
            }

            @Override
            public void onSaveInstanceState(Activity activity, Bundle outState) {
                delegate.onSaveInstanceState(activity, outState);
            }
        });
    }
}
