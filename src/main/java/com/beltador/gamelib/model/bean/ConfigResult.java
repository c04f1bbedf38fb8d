/*
 * The config answer bean; isSuccess also requires a config object, so ret 0 without one counts as
 * failure.
 */
package com.beltador.gamelib.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The game server's config answer: {"ret":0,"msg":"...","time":<server time, s>,"config":{...}}.
 */
public class ConfigResult extends BaseSvrResult {
    private long time;
    private ServerConfig config;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ServerConfig getConfig() {
        return config;
    }

    public void setConfig(ServerConfig config) {
        this.config = config;
    }

    @JSONField(serialize = false)
    @Override
    public boolean isSuccess() {
        // Example: {"ret":0} with no config gives false, so a result that passed isSuccess had a
        // non-null ServerConfig.
        return super.isSuccess() && config != null;
    }
}
