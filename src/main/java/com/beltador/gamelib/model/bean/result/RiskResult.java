package com.beltador.gamelib.model.bean.result;

/**
 * Answer of UserApi.riskInfo2: handle 0 lets the request through, any other value asks for a
 * captcha (passed on to captchaInit/captchaVerify); an error ret refuses the request.
 */
public class RiskResult extends BaseResult {
    private int handle;

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }
}
