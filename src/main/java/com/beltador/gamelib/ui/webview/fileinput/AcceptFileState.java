/*
 * Handles a page's file input. onShowFileChooser keeps the page's callback and launches a
 * GET_CONTENT chooser. onActivityResult turns the picker's answer into a Uri array delivered
 * through onReceiveValue. Results with other request codes are ignored, so the activity can pass
 * every result here.
 */
package com.beltador.gamelib.ui.webview.fileinput;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Answers a page's file chooser through the system picker for the accepted type; the picker needs
 * no storage permission.
 */
public class AcceptFileState extends BaseAcceptState {

    /**
     * Lets onActivityResult tell its own picker result apart from the others it receives.
     */
    private static final int REQUEST_CHOOSE = 998;

    private final Activity activity;
    private final AcceptType acceptType;
    private final String mime;

    public AcceptFileState(Activity activity, AcceptType acceptType, String mime) {
        this.activity = activity;
        this.acceptType = acceptType;
        // A null or empty MIME value means any type.
        this.mime = mime == null || mime.isEmpty() ? "*/*" : mime;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // With no callback there is no way to answer the page, so false hands the request back to
        // the WebView.
        if (filePathCallback == null) {
            return false;
        }
        // Stored before launching, so both the failure branch and the later result can answer the
        // page.
        setFilePathCallback(filePathCallback);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime.contains("/") ? mime : "*/*");
        if (fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CHOOSE);
        } catch (ActivityNotFoundException e) {
            onReceiveValue(null);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE) {
            return;
        }
        // read here rather than through FileChooserParams.parseResult, which keeps only one of several picks
        Uri[] picked = null;
        // A cancelled pick or an empty result leaves picked null, which tells the page that
        // nothing was chosen.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Multiple picks arrive as ClipData; for example, three chosen files give an array of
            // three Uris.
            if (data.getClipData() != null) {
                picked = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < picked.length; i++) {
                    picked[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                picked = new Uri[]{data.getData()};
            }
        }
        onReceiveValue(picked);
    }

    @Override
    public AcceptType getAcceptType() {
        return acceptType;
    }
}
