/*
 * Caches the device id in a volatile field. init computes it eagerly, and getId computes and
 * stores it again whenever the cache is null or empty. An empty result from an early call is
 * therefore retried later.
 */
package com.beltador.gamelib.utils.tlog.provider;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.gamelib.utils.tlog.TLogUtil;

/**
 * The SDK's device id: the first effective of the Android id, the saved OAID and the per-install
 * id (PUIDProvider).
 */
public class DeviceIdProvider extends FieldProvider.Provider<String> {
    private static volatile String sId;

    public static void init() {
        sId = compute();
    }

    public static String getId() {
        String id = sId;
        if (id == null || id.isEmpty()) {
            id = compute();
            sId = id;
        }
        return id;
    }

    private static String compute() {
        try {
            String id = TLogUtil.Device.androidId();
            if (isEffectiveId(id)) return id;
            id = PCPrefer.getString(PCPrefer.TLOG_OAID, null);
            if (isEffectiveId(id)) return id;
            // Without an application the per-install id is skipped and the result is "", which
            // getId retries on its next call.
            if (DALREMEX.getInstance().getApplication() != null) {
                return PUIDProvider.getId();
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    @Override
    public String get() {
        return getId();
    }
}
