/*
 * Stand-in for Ali device security (net.security.device.api.SecurityDevice), which is not served.
 * init keeps the app key and reports 10000 to the listener (10001 for an empty key); getSession
 * answers code 10000 with "A" + a name-based UUID of app key and ANDROID_ID after a successful
 * init, code 10002 and no session before. No collection, no network.
 */
package net.security.device.api;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SecurityDevice {
    public static final int SUCCESS = 10000;
    private static final SecurityDevice INSTANCE = new SecurityDevice();

    private volatile Context context;
    private volatile String appKey;

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, SecurityInitListener listener) {
        int code = SUCCESS;
        if (context == null || TextUtils.isEmpty(appKey)) {
            code = 10001;
        } else {
            this.context = context.getApplicationContext();
            this.appKey = appKey;
        }
        if (listener != null) {
            listener.onInitFinish(code);
        }
    }

    public SecuritySession getSession() {
        if (appKey == null) {
            return new SecuritySession(10002, null);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String name = appKey + "|" + androidId;
        return new SecuritySession(SUCCESS, "A" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
    }
}
