/*
 * Adds a ret-0 success test on top of BaseResult's ret and msg; subclasses add their own answer
 * fields.
 */
package com.beltador.gamelib.model.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.beltador.gamelib.model.bean.result.BaseResult;

/**
 * The envelope of every game-server answer: {"ret":0,"msg":"..."}.
 */
public class BaseSvrResult extends BaseResult {
    public BaseSvrResult() {
    }

    public BaseSvrResult(int ret, String msg) {
        super(ret, msg);
    }

    /**
     * Kept out of serialized JSON.
     */
    @JSONField(serialize = false)
    public boolean isSuccess() {
        return getRet() == 0;
    }
}
