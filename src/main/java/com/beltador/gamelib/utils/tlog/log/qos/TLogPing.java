package com.beltador.gamelib.utils.tlog.log.qos;

import com.beltador.gamelib.utils.tlog.FieldOrder;
import com.beltador.gamelib.utils.tlog.log.CommonLog;

/**
 * PingTrace: one network probe. eventValue1 host, eventValue2 ip, eventValue3 probe type,
 * eventValue4 loss, eventValue5 average time; eventResult success/fail and extra the probe text
 * or error.
 */
public class TLogPing extends CommonLog {
    public static final String NAME = "PingTrace";

    @FieldOrder(46)
    public String eventResult;

    @FieldOrder(value = 47, ignored = true)
    public String extra;

    public TLogPing() {
        super(NAME);
    }

    @Override
    public float getLastLocalIndex() {
        return 45f;
    }
}
