/*
 * Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk), which is not served: the settings
 * of one captcha flow. It keeps the listener and the api1 answer (gt, challenge, success) the app
 * hands over; the look of the dialog does not matter, as no dialog is shown.
 */
package com.geetest.sdk;

import com.geetest.sdk.utils.GT3ServiceNode;

import org.json.JSONObject;

public class GT3ConfigBean {
    private GT3Listener listener;
    private JSONObject api1Json;

    public void setPattern(int pattern) {
    }

    public void setLang(String lang) {
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
    }

    public void setTimeout(int timeout) {
    }

    public void setWebviewTimeout(int webviewTimeout) {
    }

    public void setGt3ServiceNode(GT3ServiceNode gt3ServiceNode) {
    }

    public void setLoadImageView(GT3LoadImageView loadImageView) {
    }

    public void setListener(GT3Listener listener) {
        this.listener = listener;
    }

    public GT3Listener getListener() {
        return listener;
    }

    public void setApi1Json(JSONObject api1Json) {
        this.api1Json = api1Json;
    }

    public JSONObject getApi1Json() {
        return api1Json;
    }
}
