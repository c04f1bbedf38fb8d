package com.beltador.gamelib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identifiers.
 */
public class DeviceInfoUtils {
    private static final String PREFS = "dalremex_device";
    private static final String KEY_ID = "device_id";

    /**
     * Settings.Secure.ANDROID_ID; where the device gives none, an id made once for this app and
     * kept in its preferences.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    /**
     * The hardware serial where the app may read it, else Build.UNKNOWN.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSerial(Context context) {
        try {
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return TextUtils.isEmpty(serial) ? Build.UNKNOWN : serial;
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }
}
