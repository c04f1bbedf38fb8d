/*
 * Stand-in for Ali device security (net.security.device.api), which is not served: the init
 * callback (code 10000 is success).
 */
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int code);
}
