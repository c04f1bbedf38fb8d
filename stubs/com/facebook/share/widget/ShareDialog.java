// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which is not served.
// show() plays the Facebook share screen: content that cannot be shared answers onError, other
// content answers onSuccess with a post id, unless a test chose cancel. The answer comes back through
// the CallbackManager given to registerCallback, posted to the main thread like an activity result.
package com.facebook.share.widget;

import android.app.Activity;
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
    private static final int RESULT_CANCELED = 0;

    private static boolean sCancelNext;
    private static ShareContent sLastShown;
    private static int sPostSeq;

    private final Activity activity;
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /** Test switch: the next shown content is cancelled by the user. */
    public static synchronized void setCancelNextForTest(boolean cancel) {
        sCancelNext = cancel;
    }

    /** Test helper: the last content shown. */
    public static synchronized ShareContent getLastShownForTest() {
        return sLastShown;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        final String[] error = new String[1];
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != RESULT_OK) {
                callback.onCancel();
            } else if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
            }
        });
    }

    public void show(ShareContent content) {
        final int resultCode;
        final android.content.Intent data = new android.content.Intent();
        synchronized (ShareDialog.class) {
            sLastShown = content;
            String error = content == null ? "no content" : content.validate();
            if (error != null) {
                resultCode = RESULT_OK;
                data.putExtra("error", error);
            } else if (sCancelNext) {
                resultCode = RESULT_CANCELED;
                sCancelNext = false;
            } else {
                resultCode = RESULT_OK;
                data.putExtra("postId", "post_" + (++sPostSeq));
            }
        }
        final CallbackManager manager = callbackManager;
        if (manager != null) {
            new Handler(Looper.getMainLooper()).post(() -> manager.onActivityResult(REQUEST_CODE, resultCode, data));
        }
    }
}
