/*
 * Builds one telemetry record as a JSON string. getLog first runs init, which refills the common
 * fields from the SDK singleton, the id providers and TLogUtil. It then reads each field that
 * TLogJson.getAnnotatedFields returns by reflection and writes it under its Java field name, next
 * to a "part_event" key that holds the report name. Identifier, device, memory, disk, CPU and
 * display fields are refilled on every call. Network fields, isEmulator, osVersion and userAgent
 * are refilled only while ActiveEvent reports activation.
 */
package com.beltador.gamelib.utils.tlog.log;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.utils.AppUtil;
import com.beltador.gamelib.utils.ReflectUtil;
import com.beltador.gamelib.utils.RomUtil;
import com.beltador.gamelib.utils.tlog.ActiveEvent;
import com.beltador.gamelib.utils.tlog.FieldOrder;
import com.beltador.gamelib.utils.tlog.TLogJson;
import com.beltador.gamelib.utils.tlog.TLogLazy;
import com.beltador.gamelib.utils.tlog.TLogReport;
import com.beltador.gamelib.utils.tlog.TLogUtil;
import com.beltador.gamelib.utils.tlog.provider.AFUidProvider;
import com.beltador.gamelib.utils.tlog.provider.ActivityIdProvider;
import com.beltador.gamelib.utils.tlog.provider.ChannelIdProvider;
import com.beltador.gamelib.utils.tlog.provider.DeviceIdProvider;
import com.beltador.gamelib.utils.tlog.provider.FirebaseIdProvider;
import com.beltador.gamelib.utils.tlog.provider.GaidProvider;
import com.beltador.gamelib.utils.tlog.provider.OaidProvider;
import com.beltador.gamelib.utils.tlog.provider.PUIDProvider;
import com.beltador.gamelib.utils.tlog.provider.RequestId;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Every field is a public String with a FieldOrder weight, and the weights do not follow
 * declaration order: systemMachine is declared near the end, yet its 46 sits between ipv6 at 45
 * and userAgent at 47. IDFA, IDFV and caid start as empty strings, and init never assigns them.
 */
public class TLogJsonCommon extends TLogReport {

/**
 * 请求ID
 */
@FieldOrder(1f)
public String requestID;

/**
 * 会话ID
 */
@FieldOrder(3f)
public String sessionID;

/**
 * 设备ID
 */
 @FieldOrder(2f) 
 public String deviceID;
 
 /**
 * 用户通行证ID
 */
@FieldOrder(5f)
public String vopenID;

/**
 * 游戏AppID
 */
@FieldOrder(6f)
public String vGameAppid;

/**
 * 包名
 */
@FieldOrder(7f)
public String packageName;

/**
 * 平台类型
 */
@FieldOrder(8f)
public String platID;

/**
 * 子平台类型
 */
@FieldOrder(9f)
public String subPlatID;

/**
 * 广告平台ID
 */
@FieldOrder(10f)
public String adPlatID;

/**
 * SDK版本
 */
@FieldOrder(11f)
public String sdkVersion;

/**
 * 运营商
 */
@FieldOrder(12f)
public String telecomOper;

/**
 * 系统类型
 */
@FieldOrder(13f)
public String systemType;

/**
 * 设备类型（品牌 + 型号）
 */
@FieldOrder(14f)
public String systemDeviceType;

/**
 * OS版本（ROM版本）
 */
@FieldOrder(15f)
public String osVersion;

/**
 * MAC地址
 */
@FieldOrder(16f)
public String macAddress;

/**
 * AF_ID
 */
@FieldOrder(17f)
public String afID;

/**
 * Firebase ID
 */
@FieldOrder(18f)
 public String firebaseID;
 
 /**
 * IDFA
 */
@FieldOrder(19f)
public String IDFA = "";

/**
 * IDFV
 */
@FieldOrder(20f)
public String IDFV = "";

/**
 * OAID
 */
@FieldOrder(21f)
public String oaid;

/**
 * ANDROID_ID
 */
@FieldOrder(22f)
public String androidID;

/**
 * GAID 谷歌广告ID
 */
@FieldOrder(23f)
 public String gaid;

 /**
 * 屏幕密度 density
 */
@FieldOrder(24f)
public String density;

/**
 * WiFi信号强度 RSSI
 */
@FieldOrder(25f)
public String wifiRssi;

/**
 * 信号强度 dBm
 */
@FieldOrder(26f)
public String signalLevel;

/**
 * 网络状态
 */
@FieldOrder(27f)
public String networkStatus;

/**
 * 代理
 */
@FieldOrder(28f)
public String proxy;

/**
 * 磁盘总大小
 */
@FieldOrder(29f)
public String allDisk;

/**
 * 磁盘剩余大小
 */
@FieldOrder(30f)
public String residueDisk;

/**
 * LDNS（本地域名服务器）
 */
@FieldOrder(31f)
public String ldns;

/**
 * GPU 型号
 */
@FieldOrder(32f)
public String gpuModel;

/**
 * 屏幕宽度
 */
@FieldOrder(33f)
public String screenWidth;

/**
 * 屏幕高度
 */
@FieldOrder(34f)
public String screenHeight;

/**
 * CPU型号
 */
@FieldOrder(35f)
public String cpuModel;

/**
 * CPU核心数
 */
@FieldOrder(36f)
public String cpuCore;

/**
 * CPU频率
 */
@FieldOrder(37f)
public String cpuFreq;

/**
 * 分配内存
 */
@FieldOrder(38f)
public String appMemory;

/**
 * 总内存
 */
@FieldOrder(39f)
public String allMemory;

/**
 * xg
 */
@FieldOrder(40f)
public String xg;

/**
 * 当前是否处于模拟环境下 取值示例：true/false
 */
@FieldOrder(41f)
public String isEmulator;

/**
 * activity_id
 */
@FieldOrder(42f)
public String activityID;

/**
 * 时区
 */
@FieldOrder(43f)
public String timeZone;

/**
 * IPv4地址
 */
@FieldOrder(44f)
public String ip;

/**
 * IPv6地址
 */
@FieldOrder(45f)
public String ipv6;

/**
 * 用户代理（UA）
 */
@FieldOrder(47f)
public String userAgent;

/**
 * 系统语言
 */
@FieldOrder(48f)
public String systemLang;
/**
 * caid
 */
@FieldOrder(49f)
public String caid = "";

/**
 * PUID
 */
@FieldOrder(50f)
public String paperDevice;

/**
 * 序列号
 */
@FieldOrder(value = 46f)
public String systemMachine;

/**
 * 操作系统版本
 */
@FieldOrder(value = 51f)
public String SystemSoftware;

/**
 * 网络类型
 */
@FieldOrder(value = 52f)
public String Network;

    /**
     * TLogReport keeps the name, and getLog writes it out as the "part_event" value.
     */
    public TLogJsonCommon(String name) {
        super(name);
    }

    @Override
    protected void init() {
super.init();

    vGameAppid = String.valueOf(DALREMEX.getInstance().getAppId());
    platID = DALREMEX.getInstance().getChannel();
    subPlatID = DALREMEX.getInstance().getSubPlatId();
    androidID = TLogUtil.Device.androidId;
    deviceID = DeviceIdProvider.getId();
    afID = AFUidProvider.getUid();
    this.oaid = OaidProvider.getOaid();
    this.gaid = GaidProvider.getGaid();
    paperDevice = PUIDProvider.getId();
    firebaseID = FirebaseIdProvider.getUid();
    vopenID = PCUser.getInstance().getNid();
    adPlatID = ChannelIdProvider.getId();
    // A new id is drawn on every init, so two getLog calls on the same object carry different
    // requestID values.
    requestID = RequestId.newId();
    activityID = ActivityIdProvider.getId();
    sessionID = String.valueOf(TLogLazy.getSessionId());
		// Without activation this whole block is skipped. The network fields then keep whatever an
		// earlier init left in them, or null on the first call, and getLog replaces a null with a
		// fallback value.
		if (ActiveEvent.getInstance().isActivated()) {

            macAddress = TLogUtil.Net.getMacAddressImm();
            xg = TLogUtil.Net.xg();
            wifiRssi = String.valueOf(TLogUtil.Net.wifiRssi());
            signalLevel = String.valueOf(TLogUtil.Net.getDbm());
            networkStatus = String.valueOf(TLogUtil.Net.networkStatus());
            telecomOper = TLogUtil.Net.simOperator();
            proxy = String.valueOf(TLogUtil.Net.proxy());
            ldns = TLogUtil.Net.dns();
            ip = TLogUtil.Net.getIpv4();
            ipv6 = TLogUtil.Net.getIpv6();
            Network = TLogUtil.Net.networkType();
        }

        // This is a second check of its own: it calls isActivated again rather than reusing the
        // first answer.
        if (ActiveEvent.getInstance().isActivated()) {

            isEmulator = String.valueOf(TLogUtil.Device.isEmulator());

            osVersion = RomUtil.getRom().version;
            userAgent = TLogUtil.Device.userAgent();
        }
        systemType = TLogUtil.Device.os();
        systemMachine = TLogUtil.Device.serialId;
        SystemSoftware = TLogUtil.Device.systemVersion();
        // Brand and model are joined by one space; for example, brand "Google" and model "Pixel 5"
        // give "Google Pixel 5".
        systemDeviceType = TLogUtil.Device.brand() + " " + TLogUtil.Device.model();
        // Numeric and formatted readings go through String.valueOf because every field is a
        // String. If one of these calls returned a null object reference, the field would hold the
        // text "null" rather than null, and getLog's fallback would not apply.
        appMemory = String.valueOf(TLogUtil.Memory.appMemFormat());
        allMemory = String.valueOf(TLogUtil.Memory.totalMemFormat());
        allDisk = String.valueOf(TLogUtil.Disk.diskSizeFormat());
        residueDisk = String.valueOf(TLogUtil.Disk.diskFreeSizeFormat());
        cpuModel = TLogUtil.Cpu.getCpuFamilyName();
        cpuCore = String.valueOf(TLogUtil.Cpu.getCpuCount());
        cpuFreq = String.valueOf(TLogUtil.Cpu.getCpuFreq());
        gpuModel = TLogUtil.Gpu.getVendor();
        screenWidth = String.valueOf(TLogUtil.Display.width());
        screenHeight = String.valueOf(TLogUtil.Display.height());
        density = String.valueOf(TLogUtil.Display.densityDpi());
        timeZone = String.valueOf(TLogUtil.getUtcTimeZone());
        systemLang = TLogUtil.getSystemLang();
        // 常量字段
        sdkVersion = BuildConfig.SDK_VERSION;
        packageName = AppUtil.getPackageName();
    }

@Override
public String getLog() {
    // init runs on every call, so each record reflects readings taken at the moment getLog is
    // called. Repeated calls overwrite the values left on this instance by the previous call.
    init();

    // TLogJson decides which fields come back. The loop below simply follows the iteration order
    // of this collection.
    Collection<Field> fieldsWithAnnotation = TLogJson.getAnnotatedFields(this);

    // The no-argument fastjson JSONObject is backed by an unordered HashMap, so keys in the output
    // string need not appear in the loop's order.
    JSONObject obj = new JSONObject();
    // This key is written before the loop, so a reflected field named "part_event" would replace
    // it; none of the fields declared here has that name.
    obj.put("part_event", name);

    for (Field f : fieldsWithAnnotation) {
        Object value = null;
        try {
            // setAccessible lets the read succeed for non-public fields as well. An
            // IllegalAccessException is swallowed, which leaves value null so the fallbacks below
            // take over.
            f.setAccessible(true);
            value = f.get(this);
        } catch (IllegalAccessException ignore) {
        }

        // A null first becomes ReflectUtil's default for the field's type. Only if that is also
        // null does it become the empty string, so no key is ever written with a null value.
        if (value == null) {
            value = ReflectUtil.defaultValue(f.getType());
        }
        if (value == null) {
            value = "";
        }

        // The key is the exact Java field name with its case, so IDFA, SystemSoftware and Network
        // keep their capitals.
        obj.put(f.getName(), value);
    }

    // Only serializes the record; nothing is sent from here.
    return obj.toJSONString();
}
}
