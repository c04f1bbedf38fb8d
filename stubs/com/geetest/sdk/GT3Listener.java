/*
 * Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk), which is not served: the callbacks
 * of the captcha flow.
 */
package com.geetest.sdk;

public abstract class GT3Listener {

    public abstract void onReceiveCaptchaCode(int code);

    public void onDialogReady(String msg) {
    }

    public void onDialogResult(String result) {
    }

    public abstract void onStatistics(String msg);

    public abstract void onClosed(int num);

    public abstract void onSuccess(String msg);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public abstract void onButtonClick();
}
