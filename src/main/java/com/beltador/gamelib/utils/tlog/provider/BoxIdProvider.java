package com.beltador.gamelib.utils.tlog.provider;

import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.gamelib.utils.tlog.api.TLogIdManager;

/**
 * The box id of the device-box module. That module is not part of this build, so hasEnv() is
 * false and the id stays null; every caller degrades to a blank box id.
 */
public class BoxIdProvider extends FieldProvider.Provider<String> {
    private static final boolean hasEnv = false;
    private static volatile String sBoxId;

    public static boolean hasEnv() {
        return hasEnv;
    }

    /**
     * Nothing to start without the module.
     */
    public static void init() {
        if (sBoxId != null) {
            TLogIdManager.getInstance().dispatch("box", sBoxId);
        }
    }

    public static String getIdImmediately() {
        return sBoxId;
    }

    /**
     * An effective id: not empty, not only '0'/'-', not "unknown" or "null".
     */
    public static boolean isBoxId(String id) {
        return isEffectiveId(id);
    }

    @Override
    public String get() {
        return getIdImmediately();
    }
}
