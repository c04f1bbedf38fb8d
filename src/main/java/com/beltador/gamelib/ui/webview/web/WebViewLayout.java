/*
 * Builds one page host. The constructor parses the launch JSON, sets up a JavaScript-enabled
 * WebView, and wires a ViewJsBridge whose window calls go through the controller field, so a
 * container can swap that field after construction. The Dialog, PopupWindow and XToast
 * constructors wrap their window; mode or a null controller gets ViewController, which toggles and
 * removes the layout itself. Attaching registers the bridge and loads the URL once.
 */
package com.beltador.gamelib.ui.webview.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.ui.webview.IJsBridge;
import com.beltador.gamelib.ui.webview.OpenWebParams;
import com.beltador.gamelib.ui.webview.WebManager;
import com.beltador.gamelib.ui.webview.WebviewJsBridge;
import com.beltador.gamelib.ui.webview.js.WebWindowController;
import com.beltador.gamelib.ui.webview.js.bridge.ViewJsBridge;
import com.hjq.xtoast.XToast;

/**
 * A web page for the non-Activity containers: the WebView, its ViewJsBridge (exposed to the page
 * as "androidBridge" through WebviewJsBridge) and a WebWindowController for the window holding
 * it. The bridge is registered with WebManager while the layout is attached; the page loads on
 * first attach.
 */
public class WebViewLayout extends FrameLayout {

    private final WebView webView;
    private final ViewJsBridge bridge;
    private final OpenWebParams params;
    private boolean loaded;

    /**
     * mode "view": the layout lies over the activity's decor view and closes by removing itself.
     */
    public WebViewLayout(Activity activity, String mode, String json) {
        // The mode value is not read; this constructor always ends with the self-removing
        // ViewController.
        this(activity, (WebWindowController) null, json);
    }

    public WebViewLayout(Activity activity, final Dialog dialog, String json) {
        this(activity, new WebWindowController() {
            @Override
            public void close() {
                dialog.dismiss();
            }

            @Override
            public void show() {
                dialog.show();
            }

            @Override
            public void hide() {
                dialog.hide();
            }
        }, json);
    }

    public WebViewLayout(Activity activity, final PopupWindow popup, String json) {
        this(activity, (WebWindowController) null, json);
        // This replaces the default set by the main constructor, and the bridge reads the field on
        // each call, so it takes effect. Only close is overridden, so show and hide still toggle
        // this layout's visibility.
        controller = new ViewController() {
            @Override
            public void close() {
                popup.dismiss();
            }
        };
    }

    public WebViewLayout(Activity activity, final XToast toast, String json) {
        this(activity, (WebWindowController) null, json);
        // As with the popup, cancelling the toast closes the page, while show and hide stay view
        // visibility.
        controller = new ViewController() {
            @Override
            public void close() {
                toast.cancel();
            }
        };
    }

    /**
     * The field is not final because the popup and toast constructors overwrite it after
     * delegating.
     */
    private WebWindowController controller;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebViewLayout(Activity activity, WebWindowController windowController, String json) {
        super(activity);
        this.params = JSON.parseObject(json, OpenWebParams.class);
        this.controller = windowController != null ? windowController : new ViewController();
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Appends an SDK tag with the app id and SDK version to the default user agent, keeping
        // the platform's part.
        settings.setUserAgentString(settings.getUserAgentString() + String.format(" DeutolsWebSDK/%s/%s", DALREMEX.getInstance().getAppId(), BuildConfig.SDK_VERSION));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The bridge gets a forwarding controller rather than the field's current value, so later
        // reassignments of the field still reach it.
        bridge = new ViewJsBridge(webView, this, json, new WebWindowController() {
            @Override
            public void close() {
                controller.close();
            }

            @Override
            public void show() {
                controller.show();
            }

            @Override
            public void hide() {
                controller.hide();
            }
        });
        webView.addJavascriptInterface(new WebviewJsBridge(params, bridge), "androidBridge");
    }

    public IJsBridge getBridge() {
        return bridge;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WebManager.register(bridge);
        // loaded keeps a re-attach, such as a dialog shown again, from reloading the page; a null
        // URL loads nothing and leaves loaded false.
        if (!loaded && params.getUrl() != null) {
            loaded = true;
            webView.loadUrl(params.getUrl());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        WebManager.remove(bridge);
        super.onDetachedFromWindow();
    }

    /**
     * Shows and hides the layout itself; closing removes it from its parent.
     */
    private class ViewController implements WebWindowController {
        @Override
        public void close() {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(WebViewLayout.this);
            }
            // The WebView is destroyed after it leaves the parent, so this close is final for the
            // layout.
            webView.destroy();
        }

        @Override
        public void show() {
            setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            // GONE takes the layout out of layout, and the key and touch callbacks that check for
            // VISIBLE then let events pass.
            setVisibility(View.GONE);
        }
    }
}
