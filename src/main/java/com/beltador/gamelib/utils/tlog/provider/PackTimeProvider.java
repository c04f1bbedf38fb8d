/*
 * Provides the build's pack timestamp. It is read first from channel info embedded in the
 * installed APK and otherwise from the packtime resource config, and the parsed value is cached in
 * a static field after the first lookup.
 */
package com.beltador.gamelib.utils.tlog.provider;

import android.content.Context;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.ResUtils;
import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.mulchannel.MultiChannel;

import java.util.Map;

public class PackTimeProvider extends FieldProvider.Provider<Long> {
    private static final String KEY_PACK_TIME = "packtime";
    /**
     * Null only until the first call; readPackTimestamp never returns null, so the lookup runs
     * once per process.
     */
    private static Long sPackTimestamp;

    @Override
    public Long get() {
        return getPackTimestamp();
    }

    /**
     * Synchronized on the class so that concurrent first calls do not read the APK twice.
     */
    public synchronized static Long getPackTimestamp() {
        if (sPackTimestamp == null)
            sPackTimestamp = readPackTimestamp(DALREMEX.getInstance().getApplication());
        return sPackTimestamp;
    }

    private static Long readPackTimestamp(Context context) {
        String value = fromWallePackaging(context);
        if (value != null)
            return parseLong(value);
        // Reached when the APK info has no packtime entry or could not be read; the config default
        // of "0" yields 0L.
        return parseLong(ResUtils.getConfig(context, KEY_PACK_TIME, "0"));
    }

    /**
     * Unparseable text such as "abc" is logged and mapped to 0L, so a bad value is cached as 0
     * rather than retried.
     */
    private static Long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            PGLog.w(e);
            return 0L;
        }
    }

    private static String fromWallePackaging(Context context) {
        try {
            Map map = MultiChannel.getChannelInfo(context.getApplicationInfo().publicSourceDir, true);
            if (map != null) {
                // A non-String value throws ClassCastException, which the catch turns into a null
                // result and so into the resource fallback.
                return (String) map.get(KEY_PACK_TIME);
            }
        } catch (Exception e) {
            PGLog.w(e);
        }
        return null;
    }
}
