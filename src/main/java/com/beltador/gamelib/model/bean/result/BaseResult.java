/*
 * Forms the ret/msg answer that the result types extend. It adds an optional map of extra keys
 * that toJson fills and fastjson writes at the same level as ret and msg. toJson returns this, so
 * calls can be chained, and each call adds to the same map.
 */
package com.beltador.gamelib.model.bean.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.beltador.gamelib.model.bean.Result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer sent to the game: {"ret":0,"msg":"..."} plus any key/value added with toJson.
 */
public class BaseResult implements Result {
    private int ret;
    private String msg;
    private Map<String, Object> extras;

    public BaseResult() {
    }

    public BaseResult(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }

    /**
     * error always uses ret -1.
     */
    public static BaseResult error(String msg) {
        return new BaseResult(-1, msg);
    }

    @Override
    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Adds key/value pairs (key1, value1, key2, value2, ...) that are written beside ret and msg.
     */
    public BaseResult toJson(Object... keyValuePairs) {
        // An odd count is refused before any pair is stored, so a bad call leaves extras
        // unchanged.
        if (keyValuePairs.length % 2 != 0) {
            throw new IllegalArgumentException("key value pairs expected");
        }
        // The map is created on first use and keeps insertion order. A repeated key overwrites its
        // value but keeps its first position: toJson("a",1,"b",2,"a",3) writes a=3, then b=2.
        if (extras == null) extras = new LinkedHashMap<>();
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            // Keys pass through String.valueOf, so a null key is stored as "null".
            extras.put(String.valueOf(keyValuePairs[i]), keyValuePairs[i + 1]);
        }
        return this;
    }

    /**
     * unwrapped flattens the map into the answer's own keys; deserialize false keeps incoming JSON
     * from filling it.
     */
    @JSONField(unwrapped = true, deserialize = false)
    public Map<String, Object> getExtras() {
        return extras;
    }
}
