package com.beltador.gamelib.utils.tlog.log.qos;

import com.beltador.gamelib.utils.tlog.FieldOrder;
import com.beltador.gamelib.utils.tlog.log.CommonLog;

/**
 * QOSLogin: the SDK init outcome (eventResult = the init ret, blank when unknown).
 */
public class TLogQosLogin extends CommonLog {
    public static final String NAME = "QOSLogin";

    @FieldOrder(value = 46, ignored = true)
    public String eventResult;

    @FieldOrder(value = 47, ignored = true)
    public int eventValue6;

    public TLogQosLogin() {
        super(NAME);
    }

    @Override
    public float getLastLocalIndex() {
        return 45f;
    }
}
