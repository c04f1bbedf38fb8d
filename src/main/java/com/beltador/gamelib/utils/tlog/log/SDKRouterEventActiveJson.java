/*
 * Builds the SDKRouterEventActive record as a flat set of lowercase fields directly on TLogReport
 * rather than on CommonLog. Its init() repeats CommonLog's base assignments field for field, then
 * adds first-install data from TlogPersistent, the HTTP user agent and a one-time install flag
 * kept in PCPrefer. It shares its event name with SDKRouterEventActive, so both forms report under
 * the same name. Field positions come from FieldOrder, and fields marked FieldProvider are left to
 * their provider classes.
 */
package com.beltador.gamelib.utils.tlog.log;

import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.PCPrefer;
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
import com.beltador.gamelib.utils.tlog.provider.CampIdProvider;
import com.beltador.gamelib.utils.tlog.provider.ChannelIdProvider;
import com.beltador.gamelib.utils.tlog.provider.DeviceIdProvider;
import com.beltador.gamelib.utils.tlog.provider.FirebaseIdProvider;
import com.beltador.gamelib.utils.tlog.provider.GaidProvider;
import com.beltador.gamelib.utils.tlog.provider.OaidProvider;
import com.beltador.gamelib.utils.tlog.provider.PUIDProvider;
import com.beltador.gamelib.utils.tlog.provider.TlogPersistent;

import java.util.UUID;

public class SDKRouterEventActiveJson extends TLogReport {

    /**
     * The same string as SDKRouterEventActive.NAME.
     */
    public static final String NAME = "SDKRouterEventActive";
    public static final String KEY_IS_DEEPLINK = "isdeeplink";
    public static final String KEY_DEEPLINK_TYPE = "deeplinktype";
    public static final String KEY_IS_FROM_CLIP_BOARD = "isfrompasteboard";

    @FieldOrder(2)
    public String requestid;    // 无 2 上报数据唯一标识

    /**
     * Has the highest order in the class, 53, although it is declared second; init() does not
     * assign it.
     */
    @FieldOrder(53)
    public String appid;

    @FieldOrder(3)             // 无 3 游戏id
    public String vgameappid;

    @FieldOrder(4)             // platid 4 平台id
    public int platid;

    /**
     * Set by a field initializer at construction; init() does not refresh it.
     */
    @FieldOrder(5)            // 5 当前时间
    public String eventtime = TLogUtil.currentTime();

    @FieldOrder(6)           // 6 时间戳
    public long eventtimestamp = System.currentTimeMillis();

    @FieldOrder(7)          // 7 渠道
    public int subplatid;

    @FieldOrder(8)             // 8 ios登陆传IDFA
    public String idfa;

    @FieldOrder(9)            // 无 9 ios登陆传IDFV
    public String idfv;

    @FieldOrder(10)           // 无 10 安卓机id
    public String androidid;

    @FieldOrder(11)           // 无 11 设备id
    @FieldProvider(DeviceIdProvider.class)
    public String deviceid;

    @FieldOrder(12)            // 无 12 允许获取时，传google_aid
    @FieldProvider(GaidProvider.class)
    public String gaid;

    @FieldOrder(13)            // 无 13 / oaid
    @FieldProvider(OaidProvider.class)
    public String oaid;

    @FieldOrder(14)            // clientver 14 / 游戏客户端版本号
    public String clientversion;

    @FieldOrder(15)            // intzoneareaid 15 /数字短区
    public int izoneareaid;

    @FieldOrder(16)           // val_openid 16 字符串openid
    public String vopenid;

    @FieldOrder(17)          // val_roleid 17 角色id
    public String vroleid;

    @FieldOrder(18)         // timezone 18 时区
    public String timezone;

    @FieldOrder(19)        // imei 19 / imei
    public String imei;

    @FieldOrder(20)        // caid 20
    public String caid;

    @FieldOrder(21)        // mac 21 / mac地址
    public String mac;

    @FieldOrder(22)       // SDKVersion 22 SDK版本号
    public String sdkversion;

    @FieldOrder(23)       // SystemType 23 / 终端系统
    public String systemtype;

    @FieldOrder(24)      // SystemSoftware 24 / 终端系统版本号
    public String systemsoftware;

    @FieldOrder(25)     // SystemDeviceType 25 / 终端品牌 + 型号
    public String systemdevicetype;

    @FieldOrder(26)    // SystemMachine 26 / 手机序列号
    public String systemmachine;

    @FieldOrder(27)    // TelecomOper 27 /运营商，0电信、1移动、2联通
    public String telecomoper;

    @FieldOrder(28)   // network 28 /上网方式
    public String network;

    @FieldOrder(29)   // intscreenwidth 29 / 屏幕宽度
    public int screenwidth;

    @FieldOrder(30)   // intscreenheight 30 /屏幕高度
    public int screenhight;

    @FieldOrder(31)  // intdensity 31 / 屏幕分辨率
    public int density;

    @FieldOrder(32)  // cpuhardware 32 / cpu型号
    public String cpuhardware;

    /**
     * Named memory here but holds the same appMemFormat() value as CommonLog's Memory_2.
     */
    @FieldOrder(33)  //   memory_2 33 / RAM
    public long memory;

    @FieldOrder(35)  // IP_new 35 /IP地址
    public String ip;

    @FieldOrder(36)  // IP_v6 36 / IPV6
    public String ipv6;

    @FieldOrder(37)  // osversion 37 /rom 版本
    public String osversion;


    @FieldOrder(38)
    public String packagename;

    @FieldOrder(39)
    @FieldProvider(ChannelIdProvider.class)
    public String eventvalue1;    //渠道Id

    @FieldOrder(40)
    public String eventvalue2;    //无

    @FieldOrder(41)
    @FieldProvider(PUIDProvider.class)
    public String eventvalue3;    //PID

    @FieldOrder(42)
    @FieldProvider(AFUidProvider.class)
    public String eventvalue4;    //AFID

    @FieldOrder(43)
    @FieldProvider(FirebaseIdProvider.class)
    public String eventvalue5;    //firebaseid

    @FieldOrder(44)
    @FieldProvider(BoxIdProvider.class)
    public String boxid;

    /**
     * Orders 46 to 48 match SDKRouterEventActive's first-install fields and are filled from the
     * same TlogPersistent data.
     */
    @FieldOrder(46)
    public int isfirstins;

    @FieldOrder(47)
    public String firstinsdeviceid;
    @FieldOrder(48)
    public String firstinsboxid;

    /**
     * Filled from the platform's http.agent system property.
     */
    @FieldOrder(49)
    public String useragent;

    /**
     * Is 1 only on the first init() that finds no stored "isinstall" value, and 0 after that.
     */
    @FieldOrder(50)
    public int isinstall;

    /**
     * Not set in init(); the CampIdProvider annotation names its source.
     */
    @FieldOrder(51)
    @FieldProvider(CampIdProvider.class)
    public String campid;

    /**
     * init() leaves this unassigned, as the field's comment allows.
     */
    @FieldOrder(52)
    public String doid;    //可空

    protected SDKRouterEventActiveJson(String event) {
        super(NAME);
    }

    @Override
    protected void init() {
        // TLogReport's setup runs before any field below is assigned.
        super.init();
        // A new UUID is made per init, as in CommonLog.
        requestid = UUID.randomUUID().toString();
        GameData gameData = GameUtil.getInstance().getGameData();
        // A blank GameData stands in when none exists, so the zone and role reads cannot
        // dereference null.
        if (null == gameData) {
            gameData = new GameData();
        }
        vgameappid = String.valueOf(DALREMEX.getInstance().getAppId());
        platid = DALREMEX.getInstance().getChannelInt();
        subplatid = DALREMEX.getInstance().getSubPlatId2();
        androidid = TLogUtil.Device.deviceId();
        clientversion = AppUtil.getVersionName();
        izoneareaid = gameData.getZoneIdInt();
        vopenid = PCUser.getInstance().getNid();
        vroleid = gameData.getRoleId();
        timezone = String.valueOf(TLogUtil.getTimeZoneOffset());
        imei = TLogUtil.Device.imei();
        mac = TLogUtil.Net.getMacAddress();
        sdkversion = BuildConfig.SDK_VERSION;
        systemtype = TLogUtil.Device.os();
        systemsoftware = TLogUtil.Device.systemVersion();
        // Brand and model are joined by one space, as in CommonLog.
        systemdevicetype = TLogUtil.Device.brand() + " " + TLogUtil.Device.model();
        systemmachine = TLogUtil.Device.serialId();
        // Receives the code from this class's own simOperator().
        telecomoper = simOperator();
        network = TLogUtil.Net.networkType();
        screenwidth = TLogUtil.Display.width();
        screenhight = TLogUtil.Display.height();
        density = TLogUtil.Display.densityDpi();
        cpuhardware = TLogUtil.Cpu.cpuHardware();
        memory = TLogUtil.Memory.appMemFormat();
        ip = TLogUtil.Net.getIpv4();
        ipv6 = TLogUtil.Net.getIpv6();
        osversion = RomUtil.getRom().version;
        packagename = AppUtil.getPackageName();

        //这里的数据需要每次读取
        TlogPersistent.Data data = TlogPersistent.getData();
        // Read fresh on each init, so a change to the persisted first-install data shows up in the
        // next record.
        isfirstins = data.isFirstIns;
        firstinsdeviceid = data.firstInsDeviceID;
        firstinsboxid = data.firstInsBoxID;
        // System.getProperty returns null when http.agent is not set, so useragent can be null.
        useragent = System.getProperty("http.agent");
        //首次读取为1，之后置为0
        isinstall = PCPrefer.getInt("isinstall", 1);
        // The write follows the read, so only the first record ever gets 1; swapping the two lines
        // would make every record report 0.
        PCPrefer.setInt("isinstall", 0);
    }

    /**
     * A private copy of CommonLog.simOperator(), needed because this class does not inherit from
     * CommonLog: null or "N/A" gives an empty string, 电信 gives "0", 移动 gives "1", 联通 gives "2",
     * and any other name passes through unchanged.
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
