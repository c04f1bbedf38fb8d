/*
 * Hosts a full-screen WebView under a white status bar, with a title bar and a return button, and
 * loads the URL from the "url" intent extra. The WebChromeClient stores whichever file-chooser
 * callback the platform supplies. handleChooseImage later answers that callback with the picked
 * URIs and clears it. The title shown comes from the page, falling back to the "title" extra. Back
 * navigation, from either the hardware key or the return button, walks the WebView history before
 * leaving the activity.
 */
package com.beltador.gamelib.ui.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltador.gamelib.R;
import com.beltador.gamelib.utils.FileUtil;

public class NativeWebviewActivity extends AbsWebviewActivity {
    /**
     * Found in onCreate from the layout; the lifecycle overrides forward resume, pause and destroy
     * to it when it is set.
     */
    private NativeWebview mNativeWebview;

    /**
     * Single-URI callback stored by the older openFileChooser overloads; set to null once it has
     * received its value.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-URI callback stored by onShowFileChooser; handleChooseImage checks it before
     * mUploadMessage, and it is set to null once answered.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the enter animation for this activity's opening transition.
        overridePendingTransition(R.anim.dz_enter, R.anim.dz_silent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_webview);

        Window window = getWindow();
        // From API 21 the system bar background is drawn in white while content is laid out full
        // screen beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }
        // dark status bar icons on a light status bar background
        if (ColorUtils.calculateLuminance(Color.WHITE) >= 0.5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        mNativeWebview = findViewById(R.id.native_wb);
        // Exposes mJSBridge to page scripts under the name PGJSBridge.
        mNativeWebview.addJavascriptInterface(mJSBridge, "PGJSBridge");

        mNativeWebview.setWebChromeClient(new WebChromeClient() {
            // These three overloads carry no @Override; older WebViews look them up by signature.
            // Each one keeps the single-URI callback and opens the chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true takes ownership of filePathCallback, which must later receive a
                // value; onActivityResultAboveL provides it.
                mUploadMessageAboveL = filePathCallback;
                openFileChooseProcess();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty page title falls back to the "title" extra; if both are empty, the
                // title view keeps its current text.
                if (!TextUtils.isEmpty(title)) {
                    ((TextView) findViewById(R.id.net_title)).setText(title);
                } else {
                    String param = getIntent().getStringExtra("title");
                    if (!TextUtils.isEmpty(param)) {
                        ((TextView) findViewById(R.id.net_title)).setText(param);
                    }
                }
            }
        });

        String url = getIntent().getStringExtra("url");
        mNativeWebview.loadUrl(url);

        findViewById(R.id.return_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNativeWebview != null) {
            mNativeWebview.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNativeWebview != null) {
            mNativeWebview.onPause();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the exit animation replaces the default close
        // transition.
        overridePendingTransition(R.anim.dz_silent, R.anim.dz_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNativeWebview != null){
            mNativeWebview.destroy();
        }
    }

    @Override
    public void screenShotCB(boolean success) {
        // Posting runs the JavaScript on the WebView's thread, whichever thread calls
        // screenShotCB. The page's onScreenShotCB receives FileUtil.SHARE_PATH on success or the
        // string "failed" otherwise.
        mNativeWebview.post(new Runnable() {
            @Override
            public void run() {
                String shareJs = "javascript:onScreenShotCB(\"" + FileUtil.SHARE_PATH + "\")";
                String failedJs = "javascript:onScreenShotCB(\"failed\")";
                mNativeWebview.loadUrl(success ? shareJs : failedJs);
            }
        });
    }

    @Override
    public void handleChooseImage(int requestCode, int resultCode, Intent intent) {
        // With no pending callback the result is ignored. A canceled result or a missing intent
        // yields null, which is still delivered so that the page's chooser completes.
        if (null == mUploadMessage && null == mUploadMessageAboveL) {
            return;
        }
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        // Only one callback is answered per result, and the multi-URI one is checked first.
        if (mUploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; when there is no history left, the default
        // key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mNativeWebview.canGoBack()) {
            mNativeWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (mUploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // Builds one URI per ClipData item for a multi-select result. A non-null data string then
        // replaces that array with a single URI. A canceled result delivers null.
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        mUploadMessageAboveL.onReceiveValue(results);
        mUploadMessageAboveL = null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // resource is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void onBack() {
        // Instrumentation's sync key methods refuse to run on the main thread, so the back key is
        // injected from a worker thread. The key then reaches onKeyDown like a hardware press.
        new Thread() {
            public void run() {
                try {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    Log.e("Exception when onBack", e.toString());
                }
            }
        }.start();
    }

}
