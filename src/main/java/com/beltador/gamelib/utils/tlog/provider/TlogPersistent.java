/*
 * Decides the first-install record on the first getData call that finds an application context,
 * and caches it in sData. A missing firstInsDeviceID key in the preferences marks a first install,
 * and the current device id and any effective box id are then saved. getData is synchronized, so
 * in this process only one call can see the key missing.
 */
package com.beltador.gamelib.utils.tlog.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.tlog.FieldProvider;

/**
 * The first-install record: whether this process is the first run after install, and the device
 * and box ids of that first run (SharedPreferences "tlog_first_ins"). Decided once per process.
 */
public class TlogPersistent extends FieldProvider.Provider<TlogPersistent.Data> {
    private static final String SP = "tlog_first_ins";
    private static Data sData;

    public static class Data {
        public int isFirstIns;
        public String firstInsDeviceID;
        public String firstInsBoxID;
    }

    public static synchronized Data getData() {
        if (sData != null) {
            // A box id that arrives after the record was made is filled in once and saved, so
            // later calls return it too.
            if (sData.firstInsBoxID == null && BoxIdProvider.isBoxId(BoxIdProvider.getIdImmediately())) {
                sData.firstInsBoxID = BoxIdProvider.getIdImmediately();
                sp().edit().putString("firstInsBoxID", sData.firstInsBoxID).apply();
            }
            return sData;
        }
        Data data = new Data();
        SharedPreferences sp = sp();
        // Without an application context an empty record with isFirstIns 0 is returned and not
        // cached, so a later call can still decide.
        if (sp == null) {
            return data;
        }
        if (!sp.contains("firstInsDeviceID")) {
            data.isFirstIns = 1;
            data.firstInsDeviceID = DeviceIdProvider.getId();
            String box = BoxIdProvider.getIdImmediately();
            data.firstInsBoxID = BoxIdProvider.isBoxId(box) ? box : null;
            sp.edit().putString("firstInsDeviceID", data.firstInsDeviceID)
                    .putString("firstInsBoxID", data.firstInsBoxID).apply();
        } else {
            data.isFirstIns = 0;
            data.firstInsDeviceID = sp.getString("firstInsDeviceID", "");
            data.firstInsBoxID = sp.getString("firstInsBoxID", null);
        }
        sData = data;
        return data;
    }

    private static SharedPreferences sp() {
        Context context = DALREMEX.getInstance().getApplication();
        return context == null ? null : context.getSharedPreferences(SP, Context.MODE_PRIVATE);
    }

    @Override
    public Data get() {
        return getData();
    }
}
