/*
 * Gives the container bridges one way to reach the page. callJs turns a method name and arguments
 * into a javascript: URL, runScript posts it to the main looper, and the WebView from getWebView
 * evaluates it there if one exists. sendToWeb copies a JSCallbackBean, replaces msg and data with
 * URL-encoded JSON, and passes it to the page's onNativeMessage.
 */
package com.beltador.gamelib.ui.webview.js.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.ui.webview.IJsBridge;
import com.beltador.gamelib.ui.webview.JSCallbackBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The page-facing half shared by the non-Activity containers: JavaScript calls on the UI thread
 * and the onNativeMessage answer format.
 */
public abstract class BaseJsBridge implements IJsBridge {

    /**
     * One handler on the main looper is shared by every bridge instance.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Always posted, also from the main thread: WebManager calls bridges while iterating its
     * list, and closing a window removes its bridge from that list.
     */
    protected void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    @Override
    public void sendToWeb(JSCallbackBean data) {
        // A new bean is built, so the caller's bean keeps its unencoded msg and data, while handle
        // id and ret pass through as they are.
        JSCallbackBean bean = new JSCallbackBean(data.getHandleId());
        bean.setRet(data.getRet());
        bean.setMsg(urlEncode(data.getMsg()));
        bean.setData(urlEncode(data.getData()));
        callJs("onNativeMessage", bean);
    }

    private static String urlEncode(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            // The value becomes JSON first and is then URL-encoded, so a string "a b" becomes
            // "%22a+b%22"; a null field stays null.
            return URLEncoder.encode(JSON.toJSONString(obj), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public void callJs(String method, Object... args) {
        String command;
        if (args == null || args.length == 0) {
            command = String.format("javascript:%s()", method);
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                builder.append(JSON.toJSONString(args[i]));
                if (i < args.length - 1) {
                    builder.append(',');
                }
            }
            // Every argument becomes JSON text, joined by commas inside one single-quoted string,
            // so callJs("f", 1, "x") builds javascript:f('1,"x"').
            command = String.format("javascript:%s('%s')", method, builder);
        }
        PGLog.d(command);
        runScript(command);
    }

    @Override
    public void runScript(String script) {
        // The javascript: prefix is added only when it is missing, so both forms reach
        // evaluateJavascript with it.
        final String js = script.startsWith("javascript:") ? script : "javascript:" + script;
        runOnUiThread(() -> {
            WebView webView = getWebView();
            // If getWebView returns null when the post runs, the script is dropped.
            if (webView != null) {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
