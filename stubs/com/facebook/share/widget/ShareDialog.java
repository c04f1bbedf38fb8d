// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which is not served.
// show() plays the Facebook share screen: content that cannot be shared answers onError, other
// content answers onSuccess. The answer comes back through the CallbackManager given to
// registerCallback, posted to the main thread like an activity result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    public static final int REQUEST_CODE = 0xface;
    private static final int RESULT_OK = -1;

    private static ShareContent sLastShown;

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /** Test helper: the last content shown. */
    public static synchronized ShareContent getLastShownForTest() {
        return sLastShown;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    public void show(ShareContent content) {
        final Intent data = new Intent();
        synchronized (ShareDialog.class) {
            sLastShown = content;
            String error = content == null ? "no content" : content.validate();
            if (error != null) {
                data.putExtra("error", error);
            }
        }
        final CallbackManager manager = callbackManager;
        if (manager != null) {
            new Handler(Looper.getMainLooper()).post(() -> manager.onActivityResult(REQUEST_CODE, RESULT_OK, data));
        }
    }
}
