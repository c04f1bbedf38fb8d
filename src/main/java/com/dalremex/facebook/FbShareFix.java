package com.dalremex.facebook;

import android.app.Activity;

import com.facebook.FacebookSdk;

/**
 * Runs a Facebook share action on the UI thread, with the Facebook SDK initialised first.
 */
public class FbShareFix {
    public static void share(Activity activity, Runnable action) {
        if (activity == null) {
            action.run();
            return;
        }
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        activity.runOnUiThread(action);
    }
}
