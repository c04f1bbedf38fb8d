/*
 * Stand-in for the Shumei anti-fraud SDK (com.ishumei.smantifraud.SmAntiFraud), which is not
 * served. create keeps the options and does nothing else (no collection, no network);
 * getDeviceId answers "B" + a name-based UUID of organization, app id and ANDROID_ID once created,
 * "" before.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SmAntiFraud {
    private static volatile SmOption option;
    private static volatile Context context;

    public static class SmOption {
        private String organization;
        private String appId;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getOrganization() {
            return organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }

        public void setPublicKey(String publicKey) {
        }
    }

    public static boolean create(Context context, SmOption option) {
        if (context == null || option == null) {
            return false;
        }
        SmAntiFraud.context = context.getApplicationContext();
        SmAntiFraud.option = option;
        return true;
    }

    public static String getDeviceId() {
        SmOption current = option;
        if (current == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String name = current.getOrganization() + "|" + current.getAppId() + "|" + androidId;
        return "B" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
