/*
 * Checks once, when the class loads, whether Firebase Analytics is present, and only then lets
 * init fetch the app instance id through DALREMEX.execute. The id is stored in a volatile field,
 * which getUid and get return, and is dispatched to TLogIdManager under the key "firebase". Until
 * the fetch finishes, or if it fails, both return null.
 */
package com.beltador.gamelib.utils.tlog.provider;

import android.content.Context;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.gamelib.utils.tlog.api.TLogIdManager;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The Firebase app instance id, reached by reflection, so this class loads without Firebase; then
 * hasEnv() is false and the id stays null.
 */
public class FirebaseIdProvider extends FieldProvider.Provider<String> {
    public static final String FIREBASE_LIB = "com.google.firebase.analytics.FirebaseAnalytics";
    private static final boolean hasEnv;
    private static volatile String sUid;

    static {
        boolean env;
        try {
            // Any Throwable, NoClassDefFoundError included, marks Firebase as absent.
            Class.forName(FIREBASE_LIB);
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
                Class<?> cls = Class.forName(FIREBASE_LIB);
                Object analytics = cls.getMethod("getInstance", Context.class)
                        .invoke(null, DALREMEX.getInstance().getApplication());
                Object task = cls.getMethod("getAppInstanceId").invoke(analytics);
                Class<?> tasks = Class.forName("com.google.android.gms.tasks.Tasks");
                Class<?> taskClass = Class.forName("com.google.android.gms.tasks.Task");
                // Tasks.await blocks for up to 10 seconds. A timeout or failure throws, is only
                // logged, and leaves sUid unchanged.
                Method await = tasks.getMethod("await", taskClass, long.class, TimeUnit.class);
                sUid = formattedId(await.invoke(null, task, 10L, TimeUnit.SECONDS));
                TLogIdManager.getInstance().dispatch("firebase", sUid);
            } catch (Throwable e) {
                PGLog.w(e);
            }
        });
    }

    public static String getUid() {
        return sUid;
    }

    @Override
    public String get() {
        return getUid();
    }
}
