/*
 * Wires the EchoTracker analytics client into the game library. onAppCreate pre-initializes it,
 * installs a Retrofit-based network adapter and registers a callback that builds the common event
 * properties. init then supplies the OAID, device id, app key and base URL. updateServerUrl later
 * points uploads at a server-configured or resource-defined address. All three static methods work
 * on the singleton returned by EchoTracker.getInstance, so the ids set in init and the property
 * callback both apply to that one tracker.
 */
package com.beltador.gamelib.echotracker;

import android.app.Application;
import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.echotracker.adapter.RetrofitAdapter;
import com.beltador.gamelib.model.bean.ConfigResult;
import com.beltador.gamelib.model.bean.GameData;
import com.beltador.gamelib.utils.GameUtil;
import com.beltador.gamelib.utils.ResUtils;
import com.beltador.gamelib.utils.tlog.ActiveEvent;
import com.beltador.gamelib.utils.tlog.TLogLazy;
import com.beltador.gamelib.utils.tlog.TLogUtil;
import com.beltador.gamelib.utils.tlog.provider.ADSubChannelIdProvider;
import com.beltador.gamelib.utils.tlog.provider.AFUidProvider;
import com.beltador.gamelib.utils.tlog.provider.ActivityIdProvider;
import com.beltador.gamelib.utils.tlog.provider.ChannelIdProvider;
import com.beltador.gamelib.utils.tlog.provider.DeviceIdProvider;
import com.beltador.gamelib.utils.tlog.provider.FirebaseIdProvider;
import com.beltador.gamelib.utils.tlog.provider.GaidProvider;
import com.beltador.gamelib.utils.tlog.provider.OaidProvider;
import com.beltador.gamelib.utils.tlog.provider.PUIDProvider;
import com.beltador.gamelib.utils.tlog.provider.RequestId;
import com.dalmeto.android.echotracker.api.EchoTracker;
import com.dalmeto.android.echotracker.api.IEchoTracker;
import com.dalmeto.android.echotracker.config.Config;
import com.dalmeto.echotracker.adapter.AdapterManager;

import org.json.JSONObject;

public class ETInitializer {

    /**
     * Only prepares the tracker and registers hooks; no app key or server URL is used here,
     * because those are passed in init.
     */
    public static void onAppCreate(Application application) {
        EchoTracker.preInit(application);
        AdapterManager.setNetworkAdapter(new RetrofitAdapter());
        //配置动态公共属性
        EchoTracker.getInstance().registerDynamicSuperProperties(() -> {
            // A new object is built on every invocation, so RequestId.newId() yields a fresh
            // requestID each time, and the disk, network and role values reflect the moment of the
            // call rather than app start.
            JSONObject properties = new JSONObject();
            try {
                properties.put("requestID", RequestId.newId());
                properties.put("vGameAppid", String.valueOf(DALREMEX.getInstance().getAppId()));
                properties.put("sessionID", String.valueOf(TLogLazy.getSessionId()));
                properties.put("platID", DALREMEX.getInstance().getChannel());
                properties.put("subPlatID", DALREMEX.getInstance().getSubPlatId());
                properties.put("adPlatID", ChannelIdProvider.getId());
                properties.put("sdkVersion", BuildConfig.SDK_VERSION);
                properties.put("afID", AFUidProvider.getUid());
                properties.put("firebaseID", FirebaseIdProvider.getUid());
                properties.put("gaid", GaidProvider.getGaid());
                properties.put("allDisk", String.valueOf(TLogUtil.Disk.diskSizeFormat()));
                properties.put("residueDisk", String.valueOf(TLogUtil.Disk.diskFreeSizeFormat()));
                properties.put("activityID", ActivityIdProvider.getId());
                properties.put("systemMachine", TLogUtil.Device.serialId);
                properties.put("paperDevice", PUIDProvider.getId());
                properties.put("SystemSoftware", TLogUtil.Device.systemVersion());
                // The user agent, network status and proxy keys are added only once ActiveEvent
                // reports activation; before that the properties leave out all three keys.
                if (ActiveEvent.getInstance().isActivated()) {
                    properties.put("userAgent", TLogUtil.Device.userAgent());
                    properties.put("networkStatus", String.valueOf(TLogUtil.Net.networkStatus()));
                    properties.put("proxy", String.valueOf(TLogUtil.Net.proxy()));
                }
                // A missing GameData is replaced by an empty one so getRoleId can still be called;
                // a null role id becomes an empty string, so vroleId is present whenever this
                // point is reached.
                GameData gameData = GameUtil.getInstance().getGameData();
                if (gameData == null) {
                    gameData = new GameData();
                }
                properties.putOpt("vroleId", gameData.getRoleId() == null ? "" : gameData.getRoleId());
                properties.put("adsubchannelid", ADSubChannelIdProvider.getId());
            } catch (Exception e) {
                PGLog.e("onAppCreate", e);
            }
            return properties;
        });
    }

    /**
     * Sets the OAID and device id on the instance before EchoTracker.init receives the app key and
     * a Config built from the tlog base URL held by DALREMEX.
     */
    public static void init() {
        IEchoTracker instance = EchoTracker.getInstance();
        instance.setOaid(OaidProvider.getOaid());
        instance.setDeviceId(DeviceIdProvider.getId());
        Config config = new Config(DALREMEX.getInstance().getTlogBaseUrl());
        EchoTracker.init(DALREMEX.getInstance().getAppKey(), config);
    }

    public static void updateServerUrl(ConfigResult result) {
        // Starts from the TLOG_URL resource value; a null result, a null config or an empty send
        // URL leaves that value in place. For example, a config whose sendTlogUrl is empty uploads
        // to TLOG_URL, while a non-empty one replaces it.
        String url = ResUtils.getStringConfig(DALREMEX.getInstance().getApplication(), "TLOG_URL");
        // The server-provided URL wins whenever it is non-empty.
        if (result != null && result.getConfig() != null && !TextUtils.isEmpty(result.getConfig().getSendTlogUrl())) {
            url = result.getConfig().getSendTlogUrl();
        }
        EchoTracker.getInstance().updateServerUrl(url);
    }
}
