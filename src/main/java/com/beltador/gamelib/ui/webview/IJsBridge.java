package com.beltador.gamelib.ui.webview;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.webkit.WebView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What native code can do with one open web page, whatever container shows it. WebManager calls
 * every registered bridge through one proxy.
 */
public interface IJsBridge {

    /**
     * Marks callbacks that an Activity container receives by itself, so WebManager's proxy does
     * not forward them to it a second time.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface ActivityCallback {
    }

    /**
     * Calls the page's onNativeMessage with the bean, msg and data URL-encoded as JSON.
     */
    void sendToWeb(JSCallbackBean data);

    void callJs(String method, Object... args);

    void refreshPage();

    void closePage();

    /**
     * Back through the page history, closing the page when there is none.
     */
    void back();

    void share(String handleId, String json);

    @ActivityCallback
    void onActivityResult(int requestCode, int resultCode, Intent data);

    @ActivityCallback
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void requestPermission(String permission, int requestCode, ActivityCompat.OnRequestPermissionsResultCallback callback);

    /**
     * The OpenWebParams JSON the page was opened with.
     */
    String getLaunchParameters();

    WebView getWebView();

    void runScript(String script);

    default void show() {
    }

    default void hide() {
    }
}
