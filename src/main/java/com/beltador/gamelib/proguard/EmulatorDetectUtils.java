/*
 * Runs a chain of checks and returns true at the first hit. The order is: build fingerprint,
 * model, manufacturer, hardware and product names, a generic brand together with a generic device,
 * the qemu system properties, and finally whether known emulator files exist. The answer is false
 * only when every check fails. emulatorDetect sends the boolean to the game on ROUTER with a
 * success code.
 */
package com.beltador.gamelib.proguard;

import android.os.Build;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.Results;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Tells whether the device looks like an emulator, from the build properties and the files an
 * emulator image carries.
 */
public class EmulatorDetectUtils {
    public static final String ROUTER = "papersdk://api/device/isEmulator";

    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/goldfish_pipe",
    };

    /**
     * Answers {"ret":0,"msg":"success","isEmulator":true|false} on papersdk://api/device/isEmulator.
     */
    public static void emulatorDetect() {
        boolean emulator = isEmulator();
        PGLog.d("isEmulator: " + emulator);
        DALREMEX.getInstance().sendCB2Unity(ROUTER, Results.toJson(Results.SUCCESS, "success", "isEmulator", emulator));
    }

    public static boolean isEmulator() {
        // Every build field is lower-cased and a null becomes an empty string, so the comparisons
        // below ignore case and never meet null.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String manufacturer = lower(Build.MANUFACTURER);
        // && binds tighter than ||, so test-keys counts only together with sdk; a fingerprint that
        // has test-keys alone does not match here.
        if (fingerprint.startsWith("generic") || fingerprint.contains("/sdk_gphone") || fingerprint.contains("vbox")
                || fingerprint.contains("test-keys") && fingerprint.contains("sdk")) {
            return true;
        }
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")
                || model.startsWith("sdk_gphone")) {
            return true;
        }
        if (manufacturer.contains("genymotion") || hardware.equals("goldfish") || hardware.equals("ranchu")
                || hardware.contains("vbox86") || hardware.contains("nox") || product.contains("nox")) {
            return true;
        }
        if (product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_") || product.contains("emulator")
                || product.contains("simulator")) {
            return true;
        }
        // Both brand and device must start with generic; either one alone is not enough.
        if (brand.startsWith("generic") && device.startsWith("generic")) {
            return true;
        }
        // Each property value must equal "1"; a null from getProp fails the test.
        if ("1".equals(getProp("ro.kernel.qemu")) || "1".equals(getProp("ro.boot.qemu"))) {
            return true;
        }
        // Each path is probed with File.exists, and the first one found ends the scan.
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    /**
     * Reaches SystemProperties through reflection; any failure, including a missing class or
     * method, yields null.
     */
    private static String getProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
