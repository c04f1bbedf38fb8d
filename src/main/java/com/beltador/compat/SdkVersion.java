package com.beltador.compat;

import com.beltador.gamelib.BuildConfig;

/**
 * Compares dotted version strings ("2.1.6.3") with the SDK version, part by part as numbers.
 */
public class SdkVersion {

    public static String get() {
        return BuildConfig.SDK_VERSION;
    }

    /**
     * @return true when the SDK version is greater than version
     */
    public static boolean gt(String version) {
        return compare(get(), version) > 0;
    }

    static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
