/*
 * Stand-in for the OAID module (com.dalmeto.oaid, a wrapper of the MSA OAID SDK), which is not part
 * of this build. It behaves like a device without OAID support: no version, no cert needed, and
 * every init answers "device not supported" without calling the listener.
 */
package com.dalmeto.oaid;

public enum ErrorCode {
    SUCCESS(0),
    ERROR_UNKNOWN(-1),
    ERROR_DEVICE_NOSUPPORT(1008612),
    ERROR_RESULT_DELAY(1008614),
    ERROR_CERT_FAIL(1008616);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public static ErrorCode of(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return ERROR_UNKNOWN;
    }

    /**
     * SUCCESS, or a result that arrives later through the listener.
     */
    public static boolean isSuccess(int code) {
        return code == SUCCESS.code || code == ERROR_RESULT_DELAY.code;
    }
}
