/*
 * Stand-in for Ali device security (net.security.device.api), which is not served: a session
 * token with its result code (10000 is success).
 */
package net.security.device.api;

public class SecuritySession {
    public int code;
    public String session;

    public SecuritySession(int code, String session) {
        this.code = code;
        this.session = session;
    }
}
