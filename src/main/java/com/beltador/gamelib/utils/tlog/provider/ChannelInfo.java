/*
 * Reads one key from the channel map stored in the installed APK. It returns null when there is no
 * application, no map or no such key.
 */
package com.beltador.gamelib.utils.tlog.provider;

import android.content.Context;

import com.beltador.gamelib.DALREMEX;
import com.beltador.mulchannel.MultiChannel;

import java.util.Map;

/**
 * Values the packaging step wrote into the APK's channel block (MultiChannel), or null.
 */
class ChannelInfo {
    static String get(String key) {
        try {
            Context context = DALREMEX.getInstance().getApplication();
            if (context == null) return null;
            Map<String, String> map = MultiChannel.getChannelInfo(context.getApplicationInfo().publicSourceDir, true);
            return map == null ? null : map.get(key);
        } catch (Throwable e) {
            return null;
        }
    }
}
