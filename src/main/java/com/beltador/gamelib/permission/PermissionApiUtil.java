/*
 * Answers support checks synchronously: the callback form only wraps the boolean form and calls
 * back on the caller's thread. The boolean check passes three gates in order. First, the name must
 * equal a public static String constant of Manifest.permission, found by reflection. Second, the
 * two legacy storage names get their own inverted test. Third, any other name is compared with the
 * level recorded for it in MIN_SDK. Every level test is delegated to AppUtil.adapt.
 */
package com.beltador.gamelib.permission;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;

import com.beltador.gamelib.utils.AppUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells whether a permission name can be asked on this device for this app. A name is supported
 * when it is one of the platform's Manifest.permission names and the device and targetSdk reach
 * the level that introduced it. The legacy storage names stop being supported once both reach 33,
 * where READ_MEDIA_* replace them.
 */
public class PermissionApiUtil {

    /**
     * Holds the introduction level of each permission. A name absent from the map counts as
     * available at any level, so CAMERA passes as soon as it is a platform name.
     */
    private static final Map<String, Integer> MIN_SDK = new HashMap<>();

    static {
        MIN_SDK.put(Manifest.permission.READ_MEDIA_IMAGES, Build.VERSION_CODES.TIRAMISU);
        MIN_SDK.put(Manifest.permission.READ_MEDIA_VIDEO, Build.VERSION_CODES.TIRAMISU);
        MIN_SDK.put(Manifest.permission.READ_MEDIA_AUDIO, Build.VERSION_CODES.TIRAMISU);
        MIN_SDK.put(Manifest.permission.POST_NOTIFICATIONS, Build.VERSION_CODES.TIRAMISU);
        MIN_SDK.put(Manifest.permission.NEARBY_WIFI_DEVICES, Build.VERSION_CODES.TIRAMISU);
        MIN_SDK.put(Manifest.permission.BODY_SENSORS_BACKGROUND, Build.VERSION_CODES.TIRAMISU);
        MIN_SDK.put(Manifest.permission.BLUETOOTH_SCAN, Build.VERSION_CODES.S);
        MIN_SDK.put(Manifest.permission.BLUETOOTH_CONNECT, Build.VERSION_CODES.S);
        MIN_SDK.put(Manifest.permission.BLUETOOTH_ADVERTISE, Build.VERSION_CODES.S);
        MIN_SDK.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Build.VERSION_CODES.Q);
        MIN_SDK.put(Manifest.permission.ACTIVITY_RECOGNITION, Build.VERSION_CODES.Q);
        MIN_SDK.put(Manifest.permission.ACCESS_MEDIA_LOCATION, Build.VERSION_CODES.Q);
        MIN_SDK.put(Manifest.permission.ANSWER_PHONE_CALLS, Build.VERSION_CODES.O);
        MIN_SDK.put(Manifest.permission.READ_PHONE_NUMBERS, Build.VERSION_CODES.O);
    }

    public static void isSupported(String permission, IPermissionSupportedCallback callback) {
        callback.isSupported(isSupported(permission));
    }

    public static boolean isSupported(String permission) {
        // Empty or non-platform names fail first, so a custom or misspelled name never reaches the
        // level checks.
        if (TextUtils.isEmpty(permission) || !isPlatformPermission(permission)) {
            return false;
        }
        // Legacy storage inverts the usual test: it is supported only while adapt(TIRAMISU) is
        // false.
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return !AppUtil.adapt(Build.VERSION_CODES.TIRAMISU);
        }
        // A null minSdk means no recorded level, so the name is supported.
        Integer minSdk = MIN_SDK.get(permission);
        return minSdk == null || AppUtil.adapt(minSdk);
    }

    private static boolean isPlatformPermission(String permission) {
        // Scans the Manifest.permission class loaded at runtime on every call, with no cache. An
        // IllegalAccessException on one field skips that field and the scan goes on.
        for (Field field : Manifest.permission.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    if (permission.equals(field.get(null))) {
                        return true;
                    }
                } catch (IllegalAccessException ignore) {
                }
            }
        }
        return false;
    }
}
