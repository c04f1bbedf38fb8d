package com.beltador.gamelib.utils.tlog.log;

import com.beltador.gamelib.utils.tlog.FieldOrder;

/**
 * A router event: init, login, register, exception. The common columns (2-44) are followed by the
 * router name, the result and the event (eventValue7); eventValue1/eventValue2 carry the request
 * error and platform.
 */
public class SdkRouterEvent extends CommonLog {
    public static final String NAME = "SDKRouterEvent";
    private static final float Index = 45f;

    @FieldOrder(value = 46, ignored = true)
    public String routerName;

    @FieldOrder(47)
    public String eventResult;

    @FieldOrder(value = 48, ignored = true)
    public String eventValue6;

    @FieldOrder(49)
    public String eventValue7;

    @FieldOrder(value = 50, ignored = true)
    public String extra;

    @FieldOrder(value = 51, ignored = true)
    public String openId;

    public SdkRouterEvent() {
        super(NAME);
    }

    @Override
    public float getLastLocalIndex() {
        return Index;
    }
}
