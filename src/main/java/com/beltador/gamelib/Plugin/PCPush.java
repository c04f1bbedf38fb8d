/*
 * Singleton wrapper around the push plugin from factory id 3, looked up once when getInstance
 * first builds the instance. Application start, registration, device id and tag calls go to the
 * plugin only when it is present, checked through notNull, and tag errors are reported to Unity on
 * the cloudpush tags route. bindDeviceId joins the plugin's device id with the user's nid and
 * token and posts them to the push server, logging the reply.
 */
package com.beltador.gamelib.Plugin;

import android.app.Application;
import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.eki_library.model.networkTool.SimpleRequestPoster;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.base.IPush;
import com.beltador.gamelib.model.api.PushApi;
import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.model.bean.result.BaseResult;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PCPush implements PluginHolder {

    private IPush mPush;
    private static PCPush mInstance;

    private boolean notNull() {
        if (mPush == null) {
            PGLog.d("push plugin is null");
        }
        return mPush != null;
    }

    public static PCPush getInstance() {
        if (mInstance == null) {
            mInstance = new PCPush();
            mInstance.mPush = (IPush) PluginFactory.getInstance().getPlugin(3);
        }
        return mInstance;
    }

    public void onApplicationCreate(Application application) {
        if (notNull()) {
            mPush.onApplicationCreated(application);
        }
    }

    /**
     * Returns null when no plugin is loaded, which also stops bindDeviceId from sending anything.
     */
    public String getDeviceId() {
        if (notNull()) {
            return mPush.getDeviceId();
        }
        return null;
    }

    @Override
    public void init() {
        if (notNull()) {
            mPush.onRegisterPush();
        }
    }

    /**
     * Type 1 adds and type 2 removes tags given as one comma-separated string, so "vip,cn" becomes
     * two tags; any other type returns ret -4 to Unity, and an absent plugin returns ret -1.
     */
    public void pushTag(int type, String tag) {
        if (notNull()) {
            switch (type) {
                case 1:
                    mPush.addTag(tag.split(","));
                    break;
                case 2:
                    mPush.removeTag(tag.split(","));
                    break;
                default:
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/cloudpush/tags", new BaseResult(-4, "bindType error"));
            }

        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/cloudpush/tags", new BaseResult(-1, "push plugin not init"));
        }
    }

    /**
     * The bind request is sent only when nid, token and the plugin's device id are all non-empty;
     * otherwise nothing happens and nothing is reported.
     */
    public void bindDeviceId(String nid, String token) {
        String deviceid = getDeviceId();
        if (!TextUtils.isEmpty(nid) && !TextUtils.isEmpty(token) &&
                !TextUtils.isEmpty(deviceid)) {
            Map<String, String> map = new HashMap<>();
            map.put("nid", nid);
            map.put("token", token);
            // Channel is always "1" and os "Android"; the server reply and any failure are only
            // logged.
            map.put("channel", "1");
            map.put("deviceid", deviceid);
            map.put("os", "Android");
            SimpleRequestPoster.commit(
                    RetrofitClient.create(PushApi.class).bindDeviceId(map),
                    new Consumer<BaseSvrResult>() {
                        @Override
                        public void accept(BaseSvrResult result) throws Exception {
                            PGLog.d(result.getRet() + result.getMsg());
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            PGLog.d(throwable.getMessage());
                        }
                    });
        }
    }
}
