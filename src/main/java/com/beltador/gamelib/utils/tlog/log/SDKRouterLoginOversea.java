/*
 * A CommonLog row named SDKRouterLoginOversea. Its own columns 46 to 49 follow the common part and
 * are left for the caller to fill.
 */
package com.beltador.gamelib.utils.tlog.log;

import com.beltador.gamelib.utils.tlog.FieldOrder;

/**
 * A login of the oversea channel: login type, result and error text.
 */
public class SDKRouterLoginOversea extends CommonLog {
    public static final String NAME = "SDKRouterLoginOversea";

    @FieldOrder(value = 46, ignored = true)
    public String loginType;

    @FieldOrder(47)
    public String eventResult;

    @FieldOrder(value = 48, ignored = true)
    public String eventValue6;

    @FieldOrder(value = 49, ignored = true)
    public String extra;

    public SDKRouterLoginOversea() {
        super(NAME);
    }

    /**
     * Columns 46 and up come right after this index.
     */
    @Override
    public float getLastLocalIndex() {
        return 45f;
    }
}
