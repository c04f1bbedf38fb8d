package com.beltador.gamelib.model.bean.result;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One entry of the server config's "netDiagnosis2": a named address the diagnosis dialog checks
 * by HTTP (url) and ping (its host).
 */
public class NetCheck {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "url")
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
