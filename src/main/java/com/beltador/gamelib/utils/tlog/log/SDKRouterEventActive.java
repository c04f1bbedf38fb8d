/*
 * Turns the common record into the SDKRouterEventActive event. It adds first-install fields at
 * orders 46 to 48 and re-reads them from TlogPersistent on every init(), after CommonLog has
 * filled the base fields.
 */
package com.beltador.gamelib.utils.tlog.log;

import com.beltador.gamelib.utils.tlog.FieldOrder;
import com.beltador.gamelib.utils.tlog.provider.TlogPersistent;

public class SDKRouterEventActive extends CommonLog {

    public static final String NAME = "SDKRouterEventActive";
    private static final float Index = 48f;

    // 这里的数据需要每次读取
    @FieldOrder(46)
    public int IsFirstIns; //是否是首次激活：1 是，0 不是

    @FieldOrder(47)
    public String FirstInsDeviceID;
    @FieldOrder(48)
    public String FirstInsBoxID;

    public SDKRouterEventActive() {
        super(NAME);
    }

    @Override
    protected void init() {
        super.init();

        TlogPersistent.Data data = TlogPersistent.getData();
        // These three values are taken from a fresh TlogPersistent.getData() call on each init,
        // not cached in the class.
        IsFirstIns = data.isFirstIns;
        FirstInsDeviceID = data.firstInsDeviceID;
        FirstInsBoxID = data.firstInsBoxID;
    }

    @Override
    public float getLastLocalIndex() {
        return Index;
    }
}
