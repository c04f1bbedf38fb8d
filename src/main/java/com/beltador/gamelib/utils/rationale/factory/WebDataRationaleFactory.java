/*
 * Builds a rationale view by loading the stored HTML string into a new WebView. create is the
 * entry point, and each onCreateView call makes a fresh WebView from the same markup.
 */
package com.beltador.gamelib.utils.rationale.factory;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.beltador.gamelib.utils.rationale.RationaleViewFactory;

/**
 * A whole HTML document given inline (the text after "WebData:").
 */
public class WebDataRationaleFactory extends RationaleViewFactory {

    private final String data;

    protected WebDataRationaleFactory(String data) {
        this.data = data;
    }

    public static RationaleViewFactory create(String data) {
        return new WebDataRationaleFactory(data);
    }

    @Override
    protected View onCreateView(Activity activity) {
        WebView webView = new WebView(activity);
        // loadDataWithBaseURL takes the markup as is, so characters such as '#' or '%' need no
        // escaping as they would with loadData. No base or history URL is given.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        return webView;
    }
}
