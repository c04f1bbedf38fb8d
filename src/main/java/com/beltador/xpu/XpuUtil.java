/*
 * Maps the device's primary ABI string to one of the family constants below, by prefix or by exact
 * match.
 */
package com.beltador.xpu;

import android.os.Build;

/**
 * CPU family of this device in the numbering of Android's cpu-features library
 * (ARM 1, X86 2, MIPS 3, ARM64 4, X86_64 5, MIPS64 6; 0 unknown), read from the ABI.
 */
public class XpuUtil {
    public static final int ANDROID_CPU_FAMILY_UNKNOWN = 0;
    public static final int ANDROID_CPU_FAMILY_ARM = 1;
    public static final int ANDROID_CPU_FAMILY_X86 = 2;
    public static final int ANDROID_CPU_FAMILY_MIPS = 3;
    public static final int ANDROID_CPU_FAMILY_ARM64 = 4;
    public static final int ANDROID_CPU_FAMILY_X86_64 = 5;
    public static final int ANDROID_CPU_FAMILY_MIPS64 = 6;

    public static int getCpuFamily() {
        // Build.SUPPORTED_ABIS lists ABIs in order of preference, so entry 0 is the primary one;
        // Build.CPU_ABI is the fallback when that array is null or empty.
        String[] abis = Build.SUPPORTED_ABIS;
        String abi = abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
        if (abi == null) {
            return ANDROID_CPU_FAMILY_UNKNOWN;
        }
        // Prefix tests accept variants: arm64-v8a gives 4, while armeabi and armeabi-v7a both give
        // 1.
        if (abi.startsWith("arm64")) {
            return ANDROID_CPU_FAMILY_ARM64;
        }
        if (abi.startsWith("armeabi")) {
            return ANDROID_CPU_FAMILY_ARM;
        }
        // The x86 and mips names are matched exactly, so x86_64 never falls into the x86 case; any
        // other string, such as riscv64, ends at 0.
        if (abi.equals("x86_64")) {
            return ANDROID_CPU_FAMILY_X86_64;
        }
        if (abi.equals("x86")) {
            return ANDROID_CPU_FAMILY_X86;
        }
        if (abi.equals("mips64")) {
            return ANDROID_CPU_FAMILY_MIPS64;
        }
        if (abi.equals("mips")) {
            return ANDROID_CPU_FAMILY_MIPS;
        }
        return ANDROID_CPU_FAMILY_UNKNOWN;
    }
}
