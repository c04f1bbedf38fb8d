/*
 * Sets up a WebView once, in its constructor. The one-argument constructor delegates to the
 * two-argument one, so views created in code and views inflated from layouts get the same
 * settings.
 */
package com.beltador.gamelib.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView of NativeWebviewActivity: JavaScript and DOM storage on, links open inside.
 */
public class NativeWebview extends WebView {

    public NativeWebview(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public NativeWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The wide viewport with overview mode lays a page out at its viewport width and zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        setWebViewClient(new WebViewClient());
    }
}
