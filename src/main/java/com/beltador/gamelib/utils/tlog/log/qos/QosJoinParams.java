/*
 * Mutable holder for one join request: table name, app, format, parameters and part event. Each
 * field is read and written through a plain getter and setter with no checks, so any of them may
 * be null.
 */
package com.beltador.gamelib.utils.tlog.log.qos;

/**
 * {"name": table, "app": app, "format": "json"|"csv", "parameters": object or JSON text,
 * "partEvent": event name}
 */
public class QosJoinParams {
    private String name;
    private String app;
    private String format;
    /**
     * Typed as Object so it can hold either a structured object or JSON text that is already
     * serialized.
     */
    private Object parameters;
    private String partEvent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Object getParameters() {
        return parameters;
    }

    public void setParameters(Object parameters) {
        this.parameters = parameters;
    }

    public String getPartEvent() {
        return partEvent;
    }

    public void setPartEvent(String partEvent) {
        this.partEvent = partEvent;
    }
}
