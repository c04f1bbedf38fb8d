/*
 * Defines the shared field set of a TLog event record. Each public field carries a FieldOrder
 * position, and init() fills most of them from DALREMEX, the current game data, the logged-in
 * user, and the TLogUtil device, network, display, CPU and memory helpers. Fields marked
 * FieldProvider are not set in init(); their annotation names a provider class instead. Subclasses
 * pass their event name to the protected constructor and call super.init() first when they
 * override init().
 */
package com.beltador.gamelib.utils.tlog.log;

import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.model.bean.GameData;
import com.beltador.gamelib.utils.AppUtil;
import com.beltador.gamelib.utils.GameUtil;
import com.beltador.gamelib.utils.RomUtil;
import com.beltador.gamelib.utils.tlog.FieldOrder;
import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.gamelib.utils.tlog.TLogReport;
import com.beltador.gamelib.utils.tlog.TLogUtil;
import com.beltador.gamelib.utils.tlog.provider.AFUidProvider;
import com.beltador.gamelib.utils.tlog.provider.BoxIdProvider;
import com.beltador.gamelib.utils.tlog.provider.ChannelIdProvider;
import com.beltador.gamelib.utils.tlog.provider.DeviceIdProvider;
import com.beltador.gamelib.utils.tlog.provider.FirebaseIdProvider;
import com.beltador.gamelib.utils.tlog.provider.GaidProvider;
import com.beltador.gamelib.utils.tlog.provider.OaidProvider;
import com.beltador.gamelib.utils.tlog.provider.PUIDProvider;

import java.util.UUID;

public class CommonLog extends TLogReport {

    private final static int M = (1024 * 1024);
    /**
     * No field in this class uses order 1, 34 or 45; subclasses continue numbering from 46.
     */
    @FieldOrder(2)
    public String RequestID;    // 无 2 上报数据唯一标识
    @FieldOrder(3)             // 无 3 游戏id
    public String vGameAppid;
    @FieldOrder(4)             // platid 4 平台id
    public int PlatID;
    /**
     * EventTime and EventTimeStamp come from field initializers when the object is built; init()
     * does not refresh them.
     */
    @FieldOrder(5)            // 5 当前时间
    public String EventTime = TLogUtil.currentTime();

    @FieldOrder(6)           // 6 时间戳
    public long EventTimeStamp = System.currentTimeMillis();

    @FieldOrder(7)          // 7 渠道
    public int SubPlatID;

    /**
     * init() does not assign IDFA, IDFV, CAID or eventValue2, so on this path they keep Java's
     * default of null.
     */
    @FieldOrder(8)             // 8 ios登陆传IDFA
    public String IDFA;

    @FieldOrder(9)            // 无 9 ios登陆传IDFV
    public String IDFV;

    @FieldOrder(10)           // 无 10 安卓机id
    public String AndroidID;

    /**
     * Not assigned in init(); the DeviceIdProvider annotation names its source, and the same holds
     * for the other FieldProvider fields below.
     */
    @FieldOrder(11)           // 无 11 设备id
    @FieldProvider(DeviceIdProvider.class)
    public String DeviceID;

    @FieldOrder(12)            // 无 12 允许获取时，传google_aid
    @FieldProvider(GaidProvider.class)
    public String Gaid;

    @FieldOrder(13)            // 无 13 / oaid
    @FieldProvider(OaidProvider.class)
    public String Oaid;

    @FieldOrder(14)            // clientver 14 / 游戏客户端版本号
    public String Clientversion;

    @FieldOrder(15)            // intzoneareaid 15 /数字短区
    public int IZoneAreaID;

    @FieldOrder(16)           // val_openid 16 字符串openid
    public String VopenID;

    @FieldOrder(17)          // val_roleid 17 角色id
    public String VRoleID;

    @FieldOrder(18)         // timezone 18 时区
    public String timeZone;

    @FieldOrder(19)        // imei 19 / imei
    public String IMEI;

    @FieldOrder(20)        // caid 20
    public String CAID;

    @FieldOrder(21)        // mac 21 / mac地址
    public String Mac;

    @FieldOrder(22)       // SDKVersion 22 SDK版本号
    public String SDKVersion;

    @FieldOrder(23)       // SystemType 23 / 终端系统
    public String SystemType;

    @FieldOrder(24)      // SystemSoftware 24 / 终端系统版本号
    public String SystemSoftware;

    @FieldOrder(25)     // SystemDeviceType 25 / 终端品牌 + 型号
    public String SystemDeviceType;

    @FieldOrder(26)    // SystemMachine 26 / 手机序列号
    public String SystemMachine;

    /**
     * Receives simOperator()'s result, which is "0", "1", "2", an empty string or the raw operator
     * name.
     */
    @FieldOrder(27)    // TelecomOper 27 /运营商，0电信、1移动、2联通
    public String TelecomOper;

    @FieldOrder(28)   // network 28 /上网方式
    public String Network;

    @FieldOrder(29)   // intscreenwidth 29 / 屏幕宽度
    public int ScreenWidth;

    @FieldOrder(30)   // intscreenheight 30 /屏幕高度
    public int ScreenHight;

    @FieldOrder(31)  // intdensity 31 / 屏幕分辨率
    public int Density;

    @FieldOrder(32)  // cpuhardware 32 / cpu型号
    public String CpuHardware;

    /**
     * A long taken from TLogUtil.Memory.appMemFormat().
     */
    @FieldOrder(33)  //   memory_2 33 / RAM
    public long Memory_2;

    @FieldOrder(35)  // IP_new 35 /IP地址
    public String IP;

    @FieldOrder(36)  // IP_v6 36 / IPV6
    public String IPv6;

    @FieldOrder(37)  // osversion 37 /rom 版本
    public String OsVersion;


    @FieldOrder(38)
    public String PackageName;

    @FieldOrder(39)
    @FieldProvider(ChannelIdProvider.class)
    public String eventValue1;    //渠道id

    @FieldOrder(40)
    public String eventValue2;    //无

    @FieldOrder(41)
    @FieldProvider(PUIDProvider.class)
    public String eventValue3;    //PID

    @FieldOrder(42)
    @FieldProvider(AFUidProvider.class)
    public String eventValue4;    //AFID

    @FieldOrder(43)
    @FieldProvider(FirebaseIdProvider.class)
    public String eventValue5;    //firebaseid

    @FieldOrder(44)
    @FieldProvider(BoxIdProvider.class)
    public String BoxID;


    protected CommonLog(String event) {
        super(event);
    }

    @Override
    protected void init() {
        // The parent's init() runs first, so TLogReport's own setup comes before these
        // assignments.
        super.init();
        // A new random UUID is made on every init, so each record gets its own RequestID.
        RequestID = UUID.randomUUID().toString();
        GameData gameData = GameUtil.getInstance().getGameData();
        // Without game data, a blank GameData is used so the zone and role reads below never
        // dereference null.
        if (null == gameData) {
            gameData = new GameData();
        }
        vGameAppid = String.valueOf(DALREMEX.getInstance().getAppId());
        PlatID = DALREMEX.getInstance().getChannelInt();
        SubPlatID = DALREMEX.getInstance().getSubPlatId2();
        AndroidID = TLogUtil.Device.deviceId();
        Clientversion = AppUtil.getVersionName();
        // Zone and role come from the same gameData object, so both reflect one snapshot or both
        // come from the blank fallback.
        IZoneAreaID = gameData.getZoneIdInt();
        VopenID = PCUser.getInstance().getNid();
        VRoleID = gameData.getRoleId();
        // The offset from TLogUtil.getTimeZoneOffset() is stored as text.
        timeZone = String.valueOf(TLogUtil.getTimeZoneOffset());
        IMEI = TLogUtil.Device.imei();
        Mac = TLogUtil.Net.getMacAddress();
        SDKVersion = BuildConfig.SDK_VERSION;
        SystemType = TLogUtil.Device.os();
        SystemSoftware = TLogUtil.Device.systemVersion();
        // Brand and model are joined by one space; for example, brand "A" and model "B1" give "A
        // B1".
        SystemDeviceType = TLogUtil.Device.brand() + " " + TLogUtil.Device.model();
        SystemMachine = TLogUtil.Device.serialId();
        TelecomOper = simOperator();
        Network = TLogUtil.Net.networkType();
        ScreenWidth = TLogUtil.Display.width();
        ScreenHight = TLogUtil.Display.height();
        Density = TLogUtil.Display.densityDpi();
        CpuHardware = TLogUtil.Cpu.cpuHardware();
        Memory_2 = TLogUtil.Memory.appMemFormat();
        IP = TLogUtil.Net.getIpv4();
        IPv6 = TLogUtil.Net.getIpv6();
        OsVersion = RomUtil.getRom().version;
        PackageName = AppUtil.getPackageName();
    }

    /**
     * Maps the SIM operator name to a code by the first matching check. Null or "N/A" gives an
     * empty string, a name containing 电信 gives "0", one containing 移动 gives "1", and one
     * containing 联通 gives "2". Any other name, such as "XYZ", is returned unchanged, so the field
     * may hold either a digit or a raw name.
     */
    private static String simOperator() {
        String simOperator = TLogUtil.Net.simOperator();
        if (simOperator == null) {
            return "";
        } else if (simOperator.equals("N/A")) {
            return "";
        } else if (simOperator.contains("电信")) {
            return "0";
        } else if (simOperator.contains("移动")) {
            return "1";
        } else if (simOperator.contains("联通")) {
            return "2";
        }

        return simOperator;
    }

}
