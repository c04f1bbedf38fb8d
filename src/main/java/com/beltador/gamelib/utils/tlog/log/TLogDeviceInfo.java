package com.beltador.gamelib.utils.tlog.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The device, app and network values of the common JSON columns, without uploading anything.
 */
public class TLogDeviceInfo {
    public static JSONObject getLocalParams() {
        JSONObject params = JSON.parseObject(new TLogJsonCommon("DeviceInfo").getLog());
        params.remove("part_event");
        return params;
    }
}
