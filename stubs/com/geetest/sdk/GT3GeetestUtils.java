/*
 * Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk), which is not served. It shows no
 * dialog: startCustomFlow asks the app for the api1 answer (onButtonClick); getGeetest then plays
 * a player who solves the captcha, answering onDialogResult with geetest_challenge (the api1
 * challenge), geetest_validate ("validate-" + challenge) and geetest_seccode (validate + "|jordan").
 * An api1 answer without a challenge fails with error code "201". showSuccessDialog and
 * showFailedDialog report onSuccess and onFailed.
 */
package com.geetest.sdk;

import android.content.Context;

import org.json.JSONObject;

public class GT3GeetestUtils {
    private final Context context;
    private GT3ConfigBean bean;
    private String challenge;
    private boolean destroyed;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void init(GT3ConfigBean bean) {
        this.bean = bean;
        this.destroyed = false;
    }

    public void startCustomFlow() {
        if (bean == null || bean.getListener() == null || destroyed) {
            return;
        }
        bean.getListener().onButtonClick();
    }

    public void getGeetest() {
        if (bean == null || bean.getListener() == null || destroyed) {
            return;
        }
        GT3Listener listener = bean.getListener();
        JSONObject api1 = bean.getApi1Json();
        challenge = api1 == null ? "" : api1.optString("challenge", "");
        if (challenge.isEmpty()) {
            listener.onFailed(new GT3ErrorBean("201", "api1 answer has no challenge", 0, challenge, "api1"));
            return;
        }
        listener.onDialogReady("{}");
        try {
            JSONObject result = new JSONObject();
            String validate = "validate-" + challenge;
            result.put("geetest_challenge", challenge);
            result.put("geetest_validate", validate);
            result.put("geetest_seccode", validate + "|jordan");
            listener.onDialogResult(result.toString());
        } catch (Exception e) {
            listener.onFailed(new GT3ErrorBean("202", e.toString(), 0, challenge, "dialog"));
        }
    }

    public void showSuccessDialog() {
        if (bean != null && bean.getListener() != null && !destroyed) {
            bean.getListener().onSuccess("");
        }
    }

    public void showFailedDialog() {
        if (bean != null && bean.getListener() != null && !destroyed) {
            bean.getListener().onFailed(new GT3ErrorBean("203", "verify refused", 0, challenge, "api2"));
        }
    }

    public void destory() {
        destroyed = true;
    }
}
