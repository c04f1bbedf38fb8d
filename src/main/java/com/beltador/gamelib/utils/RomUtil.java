/*
 * Detects the device's vendor ROM once and caches it. Each known system property is read, in table
 * order, by reflection on android.os.SystemProperties, and the first non-empty value names the
 * ROM. With no match, the result is "Android" with Build.DISPLAY as its version.
 */
package com.beltador.gamelib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Names the vendor ROM of the device and its version, read from the vendor's system properties.
 */
public class RomUtil {
    /**
     * Order matters: the first entry whose property has a value wins, so an earlier entry shadows
     * later ones on a device that sets both.
     */
    private static final String[][] ROMS = {
            {"MIUI", "ro.miui.ui.version.name"},
            {"EMUI", "ro.build.version.emui"},
            {"HarmonyOS", "hw_sc.build.platform.version"},
            {"ColorOS", "ro.build.version.opporom"},
            {"FuntouchOS", "ro.vivo.os.version"},
            {"Flyme", "ro.build.display.id"},
            {"OneUI", "ro.build.version.oneui"},
    };

    private static Rom sRom;

    public static class Rom {
        public String name;
        public String version;

        Rom(String name, String version) {
            this.name = name;
            this.version = version;
        }

        @Override
        public String toString() {
            return name + " " + version;
        }
    }

    /**
     * Synchronized, so detection runs once even under concurrent first calls. After that, the
     * cached Rom is returned.
     */
    public static synchronized Rom getRom() {
        if (sRom == null) {
            sRom = detect();
        }
        return sRom;
    }

    private static Rom detect() {
        for (String[] rom : ROMS) {
            String version = getProp(rom[1]);
            // The ro.build.display.id property exists on many devices, so that entry counts only
            // when its value contains the entry's name in lower case.
            if (!TextUtils.isEmpty(version) && (!"Flyme".equals(rom[0]) || version.toLowerCase().contains("flyme"))) {
                return new Rom(rom[0], version);
            }
        }
        String display = Build.DISPLAY;
        return new Rom("Android", display == null ? "" : display);
    }

    /**
     * Any reflection failure returns null, which detect treats like an empty property.
     */
    static String getProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
