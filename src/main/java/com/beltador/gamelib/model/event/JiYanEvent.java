package com.beltador.gamelib.model.event;

import com.beltador.gamelib.model.bean.result.BaseResult;

/**
 * Outcome of the captcha flow (JiYanObservable): success, the server's refusal, or closed.
 */
public class JiYanEvent extends BaseResult {
    public JiYanEvent() {
    }
}
