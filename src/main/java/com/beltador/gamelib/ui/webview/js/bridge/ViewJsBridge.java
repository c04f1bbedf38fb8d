/*
 * Connects a WebView to the host app. It exposes page-facing calls for reload, close, back, share,
 * show, hide and launch parameters, a long-press save for images, and routes file input to an
 * AcceptTypeManager. The constructor installs its own WebChromeClient and long-click listener on
 * the WebView. The host must forward onActivityResult and onRequestPermissionsResult here so that
 * file-chooser results and the pending permission callback are delivered. Share outcomes and
 * errors return to the page as JSCallbackBean objects through sendToWeb.
 */
package com.beltador.gamelib.ui.webview.js.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.beltador.gamelib.Plugin.PCShare;
import com.beltador.gamelib.R;
import com.beltador.gamelib.model.bean.ShareData;
import com.beltador.gamelib.model.bean.result.ShareResult;
import com.beltador.gamelib.ui.webview.JSCallbackBean;
import com.beltador.gamelib.ui.webview.fileinput.AcceptTypeManager;
import com.beltador.gamelib.ui.webview.js.WebWindowController;
import com.beltador.gamelib.utils.FileUtil;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.ToastUtils;

public class ViewJsBridge extends BaseJsBridge implements View.OnLongClickListener {

    private WebView mWebView;
    private Context context;
    private Activity activity;
    private WebWindowController webWindow;
    private final WindowManager wm;
    private String mLaunchParameters;

    private final AcceptTypeManager acceptTypeManager;
    /**
     * Only one pending permission callback is held; a new requestPermission replaces it, even if
     * an earlier result has not yet arrived.
     */
    private ActivityCompat.OnRequestPermissionsResultCallback callback;

    /**
     * The root view's context must be an Activity, or the cast throws ClassCastException. Any
     * chrome client or long-click listener already set on the WebView is replaced here.
     */
    public ViewJsBridge(WebView mWebView, View rootView, String launchParams, WebWindowController webWindow) {
        this.mWebView = mWebView;
        this.context = rootView.getContext();
        this.webWindow = webWindow;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.activity = (Activity) rootView.getContext();
        this.mLaunchParameters = launchParams;
        acceptTypeManager = new AcceptTypeManager(activity);
        mWebView.setWebChromeClient(new ChooseFileWebChromeClient());
        mWebView.setOnLongClickListener(this);
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void refreshPage() {
        // WebView and window calls must run on the UI thread, so each page action is posted there.
        runOnUiThread(mWebView::reload);
    }

    @Override
    public void closePage() {
        runOnUiThread(this::finish);
    }

    private void finish() {
        webWindow.close();
    }

    @Override
    public void back() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no history left, back closes the whole window instead of doing nothing.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void share(String handleId, String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page gets one of three answers: a parse exception becomes Results.error with
                // the exception message, null data gives ret -1 "data error", and otherwise the
                // share listener's answer is sent.
                ShareData data;
                try {
                    data = JSON.parseObject(params, ShareData.class);
                } catch (Exception e) {
                    JSCallbackBean callbackBean = new JSCallbackBean(handleId);
                    sendToWeb(Results.error(callbackBean, e.getMessage()));
                    return;
                }
                if (data == null) {
                    JSCallbackBean callbackBean = new JSCallbackBean(handleId);
                    callbackBean.setRet(-1);
                    callbackBean.setMsg("data error");
                    sendToWeb(callbackBean);
                }
                else {
                    // Marks the share as coming from the web and carries the handle id, so the
                    // listener's result can be matched to the page's caller.
                    data.setWebShare(true);
                    data.setHandleId(handleId);
                    PCShare.getInstance().share(data, new PCShare.ShareListener() {
                        @Override
                        public void result(String handleId, ShareResult rlt) {
                            // Uses the handleId passed back by the share listener. A null result
                            // means ret -1 "not support"; otherwise the result is sent with ret 0
                            // and attached as data.
                            JSCallbackBean callbackBean = new JSCallbackBean(handleId);
                            if (rlt == null) {
                                callbackBean.setRet(-1);
                                callbackBean.setMsg("not support");
                            } else {
                                callbackBean.setRet(0);
                                callbackBean.setMsg("success");
                                callbackBean.setData(rlt);
                            }
                            sendToWeb(callbackBean);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = mWebView.getHitTestResult();
        // Only plain images and images inside links get the save menu. Returning false for
        // anything else lets the default long-press handling run.
        if (null != result && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            new AlertDialog.Builder(context).setItems(new String[]{context.getString(R.string.dalremex_webview_save)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getExtra holds the image's URL; when it is empty, an error toast is shown
                    // instead of saving.
                    if (TextUtils.isEmpty(result.getExtra())) {
                        ToastUtils.dzCenterToast(context, context.getString(R.string.dalremex_webview_save_error));
                        return;
                    }
                    FileUtil.saveImage(activity, result.getExtra());
                }
            }).show();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        acceptTypeManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback is cleared after one use, so a later result is not delivered to the same
        // callback.
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            callback = null;
        }
    }

    @Override
    public void requestPermission(String permission, int requestCode, ActivityCompat.OnRequestPermissionsResultCallback callback) {
        this.callback = callback;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    @Override
    public String getLaunchParameters() {
        return mLaunchParameters;
    }

    @Override
    public void show() {
        webWindow.show();
    }

    @Override
    public void hide() {
        webWindow.hide();
    }

    class ChooseFileWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();

            if (acceptTypes.length > 0) {
                String acceptType = acceptTypes[0];
                acceptTypeManager.setAcceptType(acceptType);
            }
            else {
                acceptTypeManager.setAcceptType("*/*");
            }

            return acceptTypeManager.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

}
