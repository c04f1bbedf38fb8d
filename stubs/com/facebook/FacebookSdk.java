// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which is not served.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sContext;

    public static synchronized boolean isInitialized() {
        return sContext != null;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
