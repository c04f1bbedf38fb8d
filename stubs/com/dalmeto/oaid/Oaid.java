/*
 * Stand-in for the OAID module (com.dalmeto.oaid, a wrapper of the MSA OAID SDK), which is not part
 * of this build. It behaves like a device without OAID support: no version, no cert needed, and
 * every init answers "device not supported" without calling the listener.
 */
package com.dalmeto.oaid;

import android.content.Context;

public class Oaid {

    public static boolean getNeedCert() {
        return false;
    }

    /**
     * No OAID SDK: an empty version.
     */
    public static String getVersion() {
        return "";
    }

    /**
     * No cert is needed on this device, so the reader is not used.
     */
    public static void setCertReader(CertReader reader) {
    }

    public static int init(Context context, IdentifierListener listener) {
        return ErrorCode.ERROR_DEVICE_NOSUPPORT.code;
    }

    public static int initDevice(Context context, IdentifierListener listener) {
        return ErrorCode.ERROR_DEVICE_NOSUPPORT.code;
    }
}
