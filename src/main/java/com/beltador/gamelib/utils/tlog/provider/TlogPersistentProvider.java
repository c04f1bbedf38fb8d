/*
 * Keeps the first effective value of each install-time id in the "tlog_persist" SharedPreferences.
 * Ids arrive through TLogIdManager: PersistenceIdDispatcher copies each dispatched id into the
 * shared Data singleton and then restores the whole object. restore writes only keys whose stored
 * value is not yet effective. getData reads all stored entries back into a Data through a fastjson
 * round trip and drops a stored box id that fails BoxIdProvider.isBoxId.
 */
package com.beltador.gamelib.utils.tlog.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.gamelib.utils.tlog.TLogUtil;
import com.beltador.gamelib.utils.tlog.api.TLogIdManager;

import java.util.Map;

public class TlogPersistentProvider extends FieldProvider.Provider<TlogPersistentProvider.Data> {
    /**
     * Created lazily in getSp from the application held by DALREMEX; all access goes through that
     * synchronized method.
     */
    private static SharedPreferences sp;

    @Override
    public TlogPersistentProvider.Data get() {
        return getData();
    }

    public static void registerIdDispatcher() {
        TLogIdManager.getInstance().register(new PersistenceIdDispatcher());
        // The dispatcher is registered before the android id is dispatched, so it is in place for
        // this call.
        TLogIdManager.getInstance().dispatch("android", TLogUtil.Device.androidId());
    }

    public static TlogPersistentProvider.Data getData() {
        var map = getSp().getAll();

        // String.valueOf turns a missing entry into the text "null", which is checked like any
        // other value. An invalid box id is removed from both the returned map and the stored
        // preferences.
        if (!BoxIdProvider.isBoxId(String.valueOf(map.get("firstInsBoxID2")))) {
            map.remove("firstInsBoxID2");
            getSp().edit().remove("firstInsBoxID2").commit();
        }

        // The map keys match the JSONField names on Data, so each stored entry fills the field of
        // the same name.
        return JSON.parseObject(JSON.toJSONString(map), TlogPersistentProvider.Data.class);
    }

    public synchronized static void restore(TlogPersistentProvider.Data newData) {
        Map<String, Object> map = JSON.parseObject(JSON.toJSONString(newData), new TypeReference<Map<String, Object>>() {
        }.getType());
        var oldData = getSp();

        var editor = getSp().edit();
        // only fill in ids that are not stored yet
        for (var entry : map.entrySet()) {
            var key = entry.getKey();
            var value = entry.getValue();
            var newInsId = value == null ? null : value.toString();
            var oldInsId = oldData.getString(key, null);
            // The box id is judged by BoxIdProvider.isBoxId rather than isEffectiveId, so a stored
            // value that is not a valid box id is replaced by a valid one.
            if ("firstInsBoxID2".equals(key) && !BoxIdProvider.isBoxId(oldInsId) && BoxIdProvider.isBoxId(newInsId)) {
                PGLog.i(String.format("persistence %s=%s", key, newInsId));
                editor.putString(key, newInsId);
            } else {
                // The first effective value wins. With "abc" stored for a key and "xyz" offered,
                // nothing changes; with nothing effective stored, "xyz" is written.
                if (!FieldProvider.Provider.isEffectiveId(oldInsId) && FieldProvider.Provider.isEffectiveId(newInsId)) {
                    PGLog.i(String.format("persistence %s=%s", key, newInsId));
                    editor.putString(key, newInsId);
                }
            }
        }
        // commit writes synchronously. Because restore is synchronized, concurrent dispatches
        // cannot interleave their read-then-write checks.
        editor.commit();
    }

    private synchronized static SharedPreferences getSp() {
        if (sp == null) {
            sp = DALREMEX.getInstance().getApplication().getSharedPreferences("tlog_persist", Context.MODE_PRIVATE);
        }
        return sp;
    }

    private static class PersistenceIdDispatcher implements TLogIdManager.IdDispatcher {

        @Override
        public void onIdReceived(String type, String id) {
            System.out.printf("type=%s, value=%s%n", type, id);
            // An empty type is ignored without persisting. An unknown non-empty type changes no
            // field but still persists the current Data.
            if (TextUtils.isEmpty(type)) return;

            var data = Data.getInstance();
            switch (type) {
                case "box":
                    data.setFirstInsBoxID2(id);
                    break;
                case "android":
                    data.setFirstInsAndroidID(id);
                    break;
                case "gaid":
                    data.setFirstInsGaid(id);
                    break;
                case "oaid":
                    data.setFirstInsOaid(id);
                    break;
                case "firebase":
                    data.setFirstInsFirebaseID(id);
                    break;
                case "appsflyer":
                    data.setFirstInsAFID(id);
                    break;
            }
            // The whole singleton is offered each time, so ids set by earlier dispatches are
            // offered again, and restore keeps any stored effective value.
            data.persistence();
        }
    }

    public static class Data {
        /**
         * The single shared instance filled by the dispatcher. getData returns new instances
         * parsed from the preferences, not this one.
         */
        private static final Data DATA = new Data();
        @JSONField(name = "firstInsBoxID2")
        private String firstInsBoxID2;
        @JSONField(name = "firstInsFirebaseID")
        private String firstInsFirebaseID;
        @JSONField(name = "firstInsAndroidID")
        private String firstInsAndroidID;
        @JSONField(name = "firstInsGaid")
        private String firstInsGaid;
        @JSONField(name = "firstInsOaid")
        private String firstInsOaid;
        @JSONField(name = "firstInsCAID")
        private String firstInsCAID;
        @JSONField(name = "firstInsAFID")
        private String firstInsAFID;

        public static Data getInstance() {
            return DATA;
        }

        public String getFirstInsBoxID2() {
            return firstInsBoxID2;
        }

        public Data setFirstInsBoxID2(String firstInsBoxID2) {
            this.firstInsBoxID2 = firstInsBoxID2;
            return this;
        }

        public String getFirstInsFirebaseID() {
            return firstInsFirebaseID;
        }

        public Data setFirstInsFirebaseID(String firstInsFirebaseID) {
            this.firstInsFirebaseID = firstInsFirebaseID;
            return this;
        }

        public String getFirstInsAndroidID() {
            return firstInsAndroidID;
        }

        public Data setFirstInsAndroidID(String firstInsAndroidID) {
            this.firstInsAndroidID = firstInsAndroidID;
            return this;
        }

        public String getFirstInsGaid() {
            return firstInsGaid;
        }

        public Data setFirstInsGaid(String firstInsGaid) {
            this.firstInsGaid = firstInsGaid;
            return this;
        }

        public String getFirstInsOaid() {
            return firstInsOaid;
        }

        public Data setFirstInsOaid(String firstInsOaid) {
            this.firstInsOaid = firstInsOaid;
            return this;
        }

        public String getFirstInsCAID() {
            return firstInsCAID;
        }

        public Data setFirstInsCAID(String firstInsCAID) {
            this.firstInsCAID = firstInsCAID;
            return this;
        }

        public String getFirstInsAFID() {
            return firstInsAFID;
        }

        public Data setFirstInsAFID(String firstInsAFID) {
            this.firstInsAFID = firstInsAFID;
            return this;
        }

        public void persistence() {
            restore(this);
        }

    }
}
