/*
 * Reads the AppsFlyer UID by reflection, so the code runs whether or not that library is on the
 * classpath. The static block records once whether the library class loads. init then schedules
 * initId through DALREMEX.execute, which calls getInstance and getAppsFlyerUID(Context), stores
 * the formatted result in UID and dispatches it under "appsflyer". Until that finishes, or if it
 * fails, get and getUid return null.
 */
package com.beltador.gamelib.utils.tlog.provider;

import android.content.Context;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.gamelib.utils.tlog.api.TLogIdManager;

import java.lang.reflect.Method;

public class AFUidProvider extends FieldProvider.Provider<String> {
    public static final String APPS_FLYER_LIB = "com.appsflyer.AppsFlyerLib";
    /**
     * Set once in the static block; when it is false, init never schedules the lookup.
     */
    private static volatile boolean hasEnv;
    private volatile static String UID;

    static {
        try {
            Class.forName(APPS_FLYER_LIB);
            hasEnv = true;
        } catch (ClassNotFoundException e) {
            PGLog.w(String.format("ClassNotFoundException: %s", e.getMessage()));
            hasEnv = false;
        }
    }

    public static boolean hasEnv() {
        return hasEnv;
    }

    @Override
    public String get() {
        return getUid();
    }

    /**
     * Does nothing when the library is absent. Otherwise the lookup is handed to DALREMEX.execute.
     */
    public static void init() {
        if (hasEnv())
            DALREMEX.execute(() -> initId());
    }

    public static String getUid() {
        return UID;
    }

    private static void initId() {
        try {
            Class<?> cls = Class.forName(APPS_FLYER_LIB);
            Method getInstance = cls.getDeclaredMethod("getInstance");
            Object obj = getInstance.invoke(null);

            Method getAppsFlyerUID = cls.getDeclaredMethod("getAppsFlyerUID", Context.class);

            // Needs DALREMEX to already hold the application. Any failure in this block is logged
            // and leaves UID unchanged.
            UID = formattedId(getAppsFlyerUID.invoke(obj, DALREMEX.getInstance().getApplication()));
            TLogIdManager.getInstance().dispatch("appsflyer", UID);
        } catch (ClassNotFoundException e) {
            PGLog.w(String.format("ClassNotFoundException: %s", e.getMessage()));
        } catch (Throwable e) {
            PGLog.w(e);
        }
    }
}
