/*
 * Integer codes for the crash and startup upload kinds; values returns a copy, so VALUES cannot be
 * changed.
 */
package com.netease.nis.bugrpt.util;

public final class UploadType {
    public static final int TYPE_CRASH = 1;

    public static final int TYPE_STARTUP = 2;

    private static final int[] VALUES = { TYPE_CRASH, TYPE_STARTUP };

    private UploadType() {
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
