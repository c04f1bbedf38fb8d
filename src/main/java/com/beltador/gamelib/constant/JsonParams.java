package com.beltador.gamelib.constant;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The game's JSON arguments. getString gives null for an absent key and "" for an empty value.
 */
public class JsonParams {
    private final JSONObject object;

    private JsonParams(JSONObject object) {
        this.object = object == null ? new JSONObject() : object;
    }

    public static JsonParams of(String json) {
        return new JsonParams(json == null || json.isEmpty() ? null : JSON.parseObject(json));
    }

    public String getString(String key) {
        return object.getString(key);
    }
}
