package com.beltador.gamelib.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One probe of the server config's "network_monitor" / "netDiagnosis" lists: a host to ping
 * (type "ping", the default) or to trace (type "traceroute"), count echo requests.
 */
public class NetworkMonitor {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "host")
    private String host;

    @JSONField(name = "type")
    private String type = "ping";

    @JSONField(name = "count")
    private int count = 4;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isTraceRoute() {
        return "traceroute".equalsIgnoreCase(type);
    }
}
