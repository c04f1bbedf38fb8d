/*
 * Builds a rationale view that shows a remote page. create stores the URL, and each onCreateView
 * call makes a new WebView that starts loading it. toString adds the URL so a logged factory shows
 * which page it opens.
 */
package com.beltador.gamelib.utils.rationale.factory;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltador.gamelib.utils.rationale.RationaleViewFactory;

/**
 * A web page at a URL.
 */
public class WebRationaleFactory extends RationaleViewFactory {

    private final String url;

    protected WebRationaleFactory(String url) {
        this.url = url;
    }

    public static RationaleViewFactory create(String url) {
        return new WebRationaleFactory(url);
    }

    @Override
    protected View onCreateView(Activity activity) {
        WebView webView = new WebView(activity);
        // A plain WebViewClient makes the WebView follow links and redirects itself instead of
        // handing them to an outside browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public String toString() {
        return super.toString() + " " + url;
    }
}
