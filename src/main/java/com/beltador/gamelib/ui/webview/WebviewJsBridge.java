/*
 * Receives calls made by page script and forwards them to the container's IJsBridge. Most calls
 * pass straight through. requestPermission instead turns the system result into a JSCallbackBean
 * and sends it back to the page.
 */
package com.beltador.gamelib.ui.webview;

import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

/**
 * The object pages see as "androidBridge". Each method forwards to the container's IJsBridge;
 * answers arrive through the page's onNativeMessage with the given handleId.
 */
public class WebviewJsBridge {

    /**
     * The same fixed code is used for every permission request a page makes.
     */
    private static final int REQUEST_CODE = 1123;

    private final IJsBridge bridge;

    public WebviewJsBridge(OpenWebParams params, IJsBridge bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public void closePage() {
        bridge.closePage();
    }

    @JavascriptInterface
    public void back() {
        bridge.back();
    }

    @JavascriptInterface
    public void refreshPage() {
        bridge.refreshPage();
    }

    @JavascriptInterface
    public void share(String handleId, String json) {
        bridge.share(handleId, json);
    }

    @JavascriptInterface
    public String getLaunchParameters() {
        return bridge.getLaunchParameters();
    }

    /**
     * Answers {ret:0, data:{granted:true|false}} to handleId once the system dialog closes.
     */
    @JavascriptInterface
    public void requestPermission(final String handleId, final String permission) {
        bridge.requestPermission(permission, REQUEST_CODE, (requestCode, permissions, grantResults) -> {
            JSCallbackBean bean = new JSCallbackBean(handleId);
            // An empty result array counts as not granted; only the first entry is read, because a
            // single permission is requested.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // ret is 0 even when the permission is denied. Example: a refused camera request
            // answers data {permission: "android.permission.CAMERA", granted: false}.
            bean.setRet(0);
            bean.setMsg("success");
            HashMap<String, Object> data = new HashMap<>();
            data.put("permission", permission);
            data.put("granted", granted);
            bean.setData(data);
            bridge.sendToWeb(bean);
        });
    }
}
