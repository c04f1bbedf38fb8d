/*
 * Reads and writes typed values in one private SharedPreferences file, keyed by the names in the
 * static fields, and keeps the client ConfigResult there as fastjson text. Each setter opens its
 * own editor and calls apply, so the new value can be read at once while the disk write happens in
 * the background. saveClientConfig and getClientConfig form a pair: a null config removes the key,
 * and a missing or unparseable entry reads back as null.
 */
package com.beltador.gamelib;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.model.bean.ConfigResult;

public class PCPrefer {

    public static String GUEST_ACCOUNT = "nn_user_guest_account";
    public static String GUEST_PWD = "nn_user_guest_pwd";
    public static String NN_USER_TOKEN = "nn_user_token";
    public static String PUSH_MASTER_SWITCH = "push_master_switch";
    public static String PUSH_MORNING_TIME = "push_morning_time";
    public static String PUSH_NIGHT_SWITCH = "push_night_switch";
    public static String PUSH_NIGHT_TIME = "push_night_time";
    public static String APP_FIRST_INSTALL = "first_install";

    public static String LOCAL_ACCOUNT_INFO = "local_account_info";
    public static String TLOG_DEVICEID = "tlog_deviceid";
    public static String TLOG_OAID = "tlog_oaid";
    public static String CLIENT_CONFIG = "client_config";

    public static String GUEST_BIND_INFO = "guest_bind_info";


    /**
     * Needs DALREMEX to hold the application already. The file is named from the package, for example
     * "a.b" gives "a.b_prefer".
     */
    private static SharedPreferences getPrefer() {
        Context app = DALREMEX.getInstance().getApplication();
        String name = app.getPackageName() + "_prefer";
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {

    }

    public static void setInt(String key, int value) {
        getPrefer().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefer().getInt(key, defaultValue);
    }

    public static void setLong(String key, long value) {
        getPrefer().edit().putLong(key, value).apply();
    }

    /**
     * The primitive from SharedPreferences is autoboxed, so the returned Long is never null.
     */
    public static Long getLong(String key, long defaultValue) {
        return getPrefer().getLong(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        getPrefer().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefer().getBoolean(key, defaultValue);
    }

    public static void setString(String key, String value) {
        getPrefer().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPrefer().getString(key, defaultValue);
    }

    public static void saveClientConfig(ConfigResult configResult) {
        SharedPreferences.Editor editor = getPrefer().edit();
        // Null removes the entry, so a later getClientConfig returns null instead of an old
        // config.
        if (configResult == null) {
            editor.remove(CLIENT_CONFIG);
        } else {
            String json = JSON.toJSONString(configResult);
            editor.putString(CLIENT_CONFIG, json);
        }
        editor.apply();

    }

    public static ConfigResult getClientConfig() {
        SharedPreferences preferences = getPrefer();
        String json = preferences.getString(CLIENT_CONFIG, null);
        // Logs the raw stored JSON at debug level, including when it is null.
        PGLog.d(CLIENT_CONFIG + "=" + json);
        if (json == null) {
            return null;
        }

        ConfigResult configResult = null;
        // A parse failure is logged as a warning and returns null, the same as an absent entry.
        try {
            configResult = JSON.parseObject(json, ConfigResult.class);
        } catch (Exception e) {
            PGLog.w(e);
        }
        return configResult;
    }
}
