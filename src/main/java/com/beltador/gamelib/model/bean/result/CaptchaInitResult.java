package com.beltador.gamelib.model.bean.result;

/**
 * Answer of UserApi.captchaInit. pass true lets the request through without a captcha; otherwise
 * the raw answer (Geetest's gt, challenge and success) feeds the captcha dialog.
 */
public class CaptchaInitResult extends BaseResult {
    public boolean pass;

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }
}
