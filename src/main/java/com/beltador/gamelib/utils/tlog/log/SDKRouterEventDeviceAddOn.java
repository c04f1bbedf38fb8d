/*
 * A CommonLog row named SDKRouterEventDeviceAddOn whose own columns follow the common ones. init
 * fills every device column from TLogUtil, and requestID2 is left for the caller to set.
 */
package com.beltador.gamelib.utils.tlog.log;

import com.beltador.gamelib.utils.tlog.FieldOrder;
import com.beltador.gamelib.utils.tlog.TLogUtil;

/**
 * Device details sent once after the first active event; requestID2 is that event's request id.
 */
public class SDKRouterEventDeviceAddOn extends CommonLog {
    public static final String NAME = "SDKRouterEventDeviceAddOn";

    @FieldOrder(46)
    public String requestID2;

    @FieldOrder(value = 47, ignored = true)
    public String UserAgent;

    @FieldOrder(value = 48, ignored = true)
    public long TotalMemory;

    @FieldOrder(value = 49, ignored = true)
    public long DiskSize;

    @FieldOrder(value = 50, ignored = true)
    public long DiskFreeSize;

    @FieldOrder(value = 51, ignored = true)
    public int CpuCount;

    @FieldOrder(value = 52, ignored = true)
    public String GpuVendor;

    @FieldOrder(value = 53, ignored = true)
    public String IsEmulator;

    @FieldOrder(value = 54, ignored = true)
    public String SystemLang;

    public SDKRouterEventDeviceAddOn() {
        super(NAME);
    }

    @Override
    protected void init() {
        // The CommonLog setup runs first. The device values are then read each time init runs, so
        // every instance holds the values current at that moment.
        super.init();
        UserAgent = TLogUtil.Device.userAgent();
        TotalMemory = TLogUtil.Memory.totalMemFormat();
        DiskSize = TLogUtil.Disk.diskSizeFormat();
        DiskFreeSize = TLogUtil.Disk.diskFreeSizeFormat();
        CpuCount = TLogUtil.Cpu.getCpuCount();
        GpuVendor = TLogUtil.Gpu.getVendor();
        // Stored as the text "1" or "0", not as a boolean.
        IsEmulator = TLogUtil.Device.isEmulator() ? "1" : "0";
        SystemLang = TLogUtil.getSystemLang();
    }

    /**
     * Returns 45, the same as the other router logs, so this log's own columns are numbered from
     * 46 on.
     */
    @Override
    public float getLastLocalIndex() {
        return 45f;
    }
}
