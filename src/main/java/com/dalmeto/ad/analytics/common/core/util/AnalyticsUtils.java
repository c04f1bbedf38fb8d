/*
 * Static helpers for analytics code: a debuggable-build check, a per-channel record of nids
 * already reported, kept in persistent storage as one comma-joined string, strict float reading
 * from a fastjson object, and small null-handling helpers.
 */
package com.dalmeto.ad.analytics.common.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dalmeto.sdk.util.persis.PersistenceKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AnalyticsUtils {

    private static final String SPLIT = ",";

    /*判断是否是开发版本*/
    public static boolean isDebugMode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                // FLAG_DEBUGGABLE is set for debuggable builds; any lookup failure or null info
                // falls through to false.
                return (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception e) {
            AnalyticsLog.printStackTrace(e);
        }
        return false;
    }

    private static final String LOCAL_LOGIN_NID_LIST_SUFFIX = "LOCAL_LOGIN_NID_LIST";

    /**
     * 判断是否之前已经上报过当前nid，防止重复上报
     */
    public static boolean isLocalExistNid(final String nid, String channel) {
        // Each channel has its own list; for example, channel "applog" reads key
        // "applog_LOCAL_LOGIN_NID_LIST".
        String key = channel + "_" + LOCAL_LOGIN_NID_LIST_SUFFIX;
        final List<String> localLoginNidList = getLocalLoginNidList(key);
        if (localLoginNidList.contains(nid)) {
            AnalyticsLog.d(channel + " nid:" + nid + " in localStorage");
            return true;
        }

        // Check and record happen together: the first call for a nid stores it and returns false,
        // and every later call for that nid and channel returns true.
        localLoginNidList.add(nid);

        // 写入
        PersistenceKt.findPersistence().putString(key, TextUtils.join(SPLIT, localLoginNidList));

        return false;
    }

    /**
     * 读取
     */
    private static List<String> getLocalLoginNidList(String key) {
        String persist = PersistenceKt.findPersistence().getString(key, "");
        List<String> list;
        if (TextUtils.isEmpty(persist)) {
            list = new ArrayList<>();
        } else {
            // Copied into an ArrayList because Arrays.asList is fixed-size and the caller appends
            // to the result.
            list = new ArrayList<String>(Arrays.asList(persist.split(SPLIT)));
        }
        return list;
    }

    public static float getFloat(JSONObject jsonObject, String key) throws IllegalArgumentException {
        // Checked first because getFloatValue returns 0 for a missing key, which would hide an
        // absent value.
        if (jsonObject.get(key) == null) {
            throw new IllegalArgumentException(key + " value is null");
        }
        return jsonObject.getFloatValue(key);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    // null 转为空字符串
    public static String assignTo0StrIfNull(String str) {
        return str == null ? "" : str;
    }
}
