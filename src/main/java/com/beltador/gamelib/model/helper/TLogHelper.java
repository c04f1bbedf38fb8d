/*
 * Builds pipe-separated TLog lines as strings. Every builder starts with line(), which writes the
 * event name and fourteen shared header columns, read at call time from the clock, DALREMEX, the
 * device, PCUser and the build. Each builder then appends its own columns with col(), which
 * escapes each value through FormatUtil and writes null as an empty column. Charge and open-game
 * lines add fixed columns; login, login UI and router lines add one column holding the map as
 * key=value pairs.
 */
package com.beltador.gamelib.model.helper;

import android.content.Context;

import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.model.bean.ChargeEntity;
import com.beltador.gamelib.model.bean.OrderInfo;
import com.beltador.gamelib.model.bean.PayData;
import com.beltador.gamelib.utils.AppUtil;
import com.beltador.gamelib.utils.tlog.TLogLazy;
import com.beltador.gamelib.utils.tlog.TLogUtil;
import com.dalmeto.tlog.util.FormatUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Pipe-format TLog lines sent directly (PCAnalyseHelper.sendTlog): Name|col|col|...
 * Every line starts with the same header columns: EventTime, EventTimeStamp, AppID, PlatID,
 * SubPlatID, DeviceID, OpenID, SessionID, SDKVersion, ClientVersion, PackageName, SystemType,
 * SystemSoftware, SystemDeviceType. Map-based lines end with the map as sorted key=value pairs
 * (escaped, joined by '&').
 */
public class TLogHelper {
    public static final String TLog_OpenGame = "PaperOpenGame";
    public static final String TLog_Charge = "PaperCharge";
    public static final String TLog_Login = "PaperLogin";
    public static final String TLog_LoginUI = "PaperLoginUI";
    public static final String TLog_Router = "PaperRouter";

    /**
     * type 1 = the game opened (after the server config fetch).
     */
    public static String getSessionString(Context context, int type) {
        // The open-game line is the header plus one type column; type 1 ends the line with |1.
        return line(TLog_OpenGame).append('|').append(type).toString();
    }

    /**
     * result is the charge step (0 pay answer, 1 billing, 2 deliver, 4 restore, -2 cancel ...),
     * isRestore the code of that step.
     */
    public static String getChargeString(Context context, ChargeEntity entity, int result, int isRestore) {
        OrderInfo order = entity.getOrderInfo();
        PayData pay = entity.getPaydata();
        StringBuilder sb = line(TLog_Charge);
        // A missing order or missing pay data still yields a column each, left empty, so the count
        // stays at twelve columns after the header.
        col(sb, order == null ? null : order.getOrderId());
        col(sb, entity.getPlatform());
        col(sb, entity.getChargeType());
        col(sb, pay == null ? null : pay.getChannelProductId());
        col(sb, pay == null ? null : pay.getProductName());
        col(sb, pay == null ? null : pay.getPrice());
        col(sb, pay == null ? null : pay.getCurrency());
        col(sb, pay == null ? null : pay.getMoney());
        col(sb, pay == null ? null : pay.getZoneId());
        col(sb, pay == null ? null : pay.getRoleId());
        col(sb, result);
        col(sb, isRestore);
        return sb.toString();
    }

    public static String getLoginLog(Map<String, Object> params) {
        return mapLine(TLog_Login, params);
    }

    public static String getPaperLoginUILog(Map<String, Object> params) {
        return mapLine(TLog_LoginUI, params);
    }

    public static String getPaperRouterLog(Map<String, Object> params) {
        return mapLine(TLog_Router, params);
    }

    private static String mapLine(String name, Map<String, Object> params) {
        StringBuilder pairs = new StringBuilder();
        if (params != null) {
            // Copying into a TreeMap sorts the keys, so equal maps give equal lines: {b=2, a=1}
            // gives a=1&b=2. A null value gives an empty value, as in a=.
            for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
                if (pairs.length() > 0) pairs.append('&');
                pairs.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // The whole pair string goes through col() as a single column, so it is escaped once as a
        // unit; a null or empty map gives an empty last column.
        return col(line(name), pairs.toString()).toString();
    }

    private static StringBuilder line(String name) {
        // The time is read once, so the formatted time column and the millisecond timestamp column
        // agree.
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder(name);
        col(sb, TLogUtil.formatTime(now));
        col(sb, now);
        col(sb, DALREMEX.getInstance().getAppId());
        col(sb, DALREMEX.getInstance().getChannel());
        col(sb, DALREMEX.getInstance().getSubPlatId());
        col(sb, TLogUtil.Device.deviceId());
        col(sb, PCUser.getInstance().getNid());
        col(sb, TLogLazy.getSessionId());
        col(sb, BuildConfig.SDK_VERSION);
        col(sb, AppUtil.getVersionName());
        col(sb, AppUtil.getPackageName());
        col(sb, TLogUtil.Device.os());
        col(sb, TLogUtil.Device.systemVersion());
        // Brand and model share one column, joined by a space.
        col(sb, TLogUtil.Device.brand() + " " + TLogUtil.Device.model());
        return sb;
    }

    private static StringBuilder col(StringBuilder sb, Object value) {
        // A null value becomes an empty column, not the text "null".
        return sb.append('|').append(value == null ? "" : FormatUtil.toEscapedString(value));
    }
}
