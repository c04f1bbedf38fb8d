/*
 * Detects the advertising id client once, when the class loads. init then looks the id up through
 * DALREMEX.execute, stores it in a volatile field and dispatches it to TLogIdManager under the key
 * "gaid". getGaid and get return null until that finishes, or when it fails.
 */
package com.beltador.gamelib.utils.tlog.provider;

import android.content.Context;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.gamelib.utils.tlog.api.TLogIdManager;

/**
 * The Google advertising id, reached by reflection, so this class loads without Play services;
 * then hasEnv() is false and the id stays null.
 */
public class GaidProvider extends FieldProvider.Provider<String> {
    public static final String GAID_LIB = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static final boolean hasEnv;
    private static volatile String sGaid;

    static {
        boolean env;
        try {
            // Any Throwable here means the library is absent.
            Class.forName(GAID_LIB);
            env = true;
        } catch (Throwable e) {
            env = false;
        }
        hasEnv = env;
    }

    public static boolean hasEnv() {
        return hasEnv;
    }

    public static void init() {
        if (!hasEnv()) return;
        DALREMEX.execute(() -> {
            try {
                Class<?> cls = Class.forName(GAID_LIB);
                // The id info is fetched for the application context, and getId is looked up on
                // the runtime class of the returned object. A failure at any step is only logged.
                Object info = cls.getMethod("getAdvertisingIdInfo", Context.class)
                        .invoke(null, DALREMEX.getInstance().getApplication());
                sGaid = formattedId(info.getClass().getMethod("getId").invoke(info));
                TLogIdManager.getInstance().dispatch("gaid", sGaid);
            } catch (Throwable e) {
                PGLog.w(e);
            }
        });
    }

    public static String getGaid() {
        return sGaid;
    }

    @Override
    public String get() {
        return getGaid();
    }
}
