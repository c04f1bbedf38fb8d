package com.beltador.gamelib.ui.webview.fileinput;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * One way of answering a page's file chooser. The page's callback is answered exactly once.
 */
public abstract class BaseAcceptState {

    private ValueCallback<Uri[]> filePathCallback;

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        // An unanswered earlier request is answered null, or the page would stop asking.
        if (this.filePathCallback != null && this.filePathCallback != filePathCallback) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
    }

    public void onReceiveValue(Uri[] value) {
        ValueCallback<Uri[]> callback = filePathCallback;
        filePathCallback = null;
        if (callback != null) {
            callback.onReceiveValue(value);
        }
    }

    public abstract boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract AcceptType getAcceptType();
}
