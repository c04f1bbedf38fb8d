/*
 * Chooses, for each file-chooser request, which state answers it: an image accept value with
 * capture enabled gets a camera-photo state, and any other request gets a picker state built from
 * the classified kind and the raw accept value. The accept value is kept between calls and is set
 * beforehand with setAcceptType. Activity results go to whichever state the latest request
 * created.
 */
package com.beltador.gamelib.ui.webview.fileinput;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Picks how a page's file chooser is answered: an image input with capture takes a camera photo,
 * everything else opens the system picker for the accepted type.
 */
public class AcceptTypeManager {

    private final Activity activity;
    private String acceptType = "*/*";
    private BaseAcceptState state;

    public AcceptTypeManager(Activity activity) {
        this.activity = activity;
    }

    public void setAcceptType(String mime) {
        this.acceptType = mime == null || mime.isEmpty() ? "*/*" : mime;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        AcceptType type = AcceptType.of(acceptType);
        if (type == AcceptType.IMAGE && fileChooserParams != null && fileChooserParams.isCaptureEnabled()) {
            state = new AcceptTakePhotoState(activity);
        } else {
            state = new AcceptFileState(activity, type, acceptType);
        }
        return state.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (state != null) {
            state.onActivityResult(requestCode, resultCode, data);
        }
    }
}
