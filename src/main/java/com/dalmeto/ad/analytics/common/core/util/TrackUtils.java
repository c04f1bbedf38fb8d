/*
 * Sends ad-channel events to the AdCallbackMediaEvent table through EchoTracker. Each public
 * method builds an org.json object with strategy type, channel name, action type and zone id,
 * wraps it in TrackParams and tracks it. register, startApp and activateApp always use the sdk
 * strategy; purchase takes the strategy and an action-parameter string from its caller. The zone
 * id is read from the current game data at each call.
 */
package com.dalmeto.ad.analytics.common.core.util;

import com.beltador.gamelib.model.bean.GameData;
import com.beltador.gamelib.utils.GameUtil;
import com.dalmeto.android.echotracker.api.EchoTracker;
import com.dalmeto.android.echotracker.api.params.TrackParams;

import org.json.JSONObject;

/**
 * 广告渠道事件上报工具，通过 EchoTracker 上报到 AdCallbackMediaEvent 表
 */
public class TrackUtils {

    private static final String KEY_STRATEGY_TYPE = "strategyType";
    private static final String KEY_AD_CHANNEL_NAME = "adChannelName";
    private static final String KEY_AD_ACTION_TYPE = "adActionType";
    private static final String KEY_AD_ACTION_PARAMS = "adActionParams";
    // 区服 ID
    private static final String KEY_ZONE_AREA_ID = "IZoneAreaID";

    public static final String KEY_SUCCESS = "success";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_MONEY = "money";

    private static final String TABLE_NAME = "AdCallbackMediaEvent";

    private static final String ACTION_TYPE_REGISTER = "register"; // 注册
    private static final String ACTION_TYPE_START_APP = "startApp"; // 启动
    private static final String ACTION_TYPE_ACTIVATE_APP = "activateApp"; // 激活
    private static final String ACTION_TYPE_PURCHASE = "purchase"; // 支付

    /**
     * Values for the strategyType field; the three fixed events use STRATEGY_TYPE_SDK, while
     * purchase sends whatever its caller passes.
     */
    public static final String STRATEGY_TYPE_SERVER = "server"; // 服务端上报
    public static final String STRATEGY_TYPE_SDK = "sdk"; // 客户端上报

    /**
     * Channel names callers pass as adChannelName.
     */
    public static final String AD_CHANNEL_TENCENT = "tencent";
    public static final String AD_CHANNEL_APPLOG = "applog";
    public static final String AD_CHANNEL_BAIDU = "baidu";

    public static void register(String adChannelName) {
        JSONObject jsonObject = new JSONObject();
        // putOpt skips a null key or value, so a null adChannelName leaves that field out.
        try {
            jsonObject.putOpt(KEY_STRATEGY_TYPE, STRATEGY_TYPE_SDK);
            jsonObject.putOpt(KEY_AD_CHANNEL_NAME, adChannelName);
            jsonObject.putOpt(KEY_AD_ACTION_TYPE, ACTION_TYPE_REGISTER);
            jsonObject.putOpt(KEY_ZONE_AREA_ID, getZoneAreaId());
        } catch (Exception e) {
            // On failure the event is logged and still tracked with whatever fields were set
            // before the exception.
            AnalyticsLog.e(ACTION_TYPE_REGISTER, e);
        }
        TrackParams params = new TrackParams.Builder().setProperties(jsonObject).build();
        // Tracked as one row in TABLE_NAME; every method here ends with this same call.
        EchoTracker.getInstance().track(TABLE_NAME, params);
    }

    /**
     * Same fields as register; only the action type differs.
     */
    public static void startApp(String adChannelName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_STRATEGY_TYPE, STRATEGY_TYPE_SDK);
            jsonObject.putOpt(KEY_AD_CHANNEL_NAME, adChannelName);
            jsonObject.putOpt(KEY_AD_ACTION_TYPE, ACTION_TYPE_START_APP);
            jsonObject.putOpt(KEY_ZONE_AREA_ID, getZoneAreaId());
        } catch (Exception e) {
            AnalyticsLog.e(ACTION_TYPE_START_APP, e);
        }
        TrackParams params = new TrackParams.Builder().setProperties(jsonObject).build();
        EchoTracker.getInstance().track(TABLE_NAME, params);
    }

    public static void activateApp(String adChannelName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_STRATEGY_TYPE, STRATEGY_TYPE_SDK);
            jsonObject.putOpt(KEY_AD_CHANNEL_NAME, adChannelName);
            jsonObject.putOpt(KEY_AD_ACTION_TYPE, ACTION_TYPE_ACTIVATE_APP);
            jsonObject.putOpt(KEY_ZONE_AREA_ID, getZoneAreaId());
        } catch (Exception e) {
            AnalyticsLog.e(ACTION_TYPE_ACTIVATE_APP, e);
        }
        TrackParams params = new TrackParams.Builder().setProperties(jsonObject).build();
        EchoTracker.getInstance().track(TABLE_NAME, params);
    }

    public static void purchase(String adChannelName, String strategyType, String adActionParams) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_STRATEGY_TYPE, strategyType);
            jsonObject.putOpt(KEY_AD_CHANNEL_NAME, adChannelName);
            jsonObject.putOpt(KEY_AD_ACTION_TYPE, ACTION_TYPE_PURCHASE);
            // adActionParams is stored as a plain string, not nested JSON, and a null value omits
            // the field.
            jsonObject.putOpt(KEY_AD_ACTION_PARAMS, adActionParams);
            jsonObject.putOpt(KEY_ZONE_AREA_ID, getZoneAreaId());
        } catch (Exception e) {
            AnalyticsLog.e(ACTION_TYPE_PURCHASE, e);
        }
        TrackParams params = new TrackParams.Builder().setProperties(jsonObject).build();
        EchoTracker.getInstance().track(TABLE_NAME, params);
    }

    private static int getZoneAreaId() {
        GameData data = GameUtil.getInstance().getGameData();
        if (data == null) {
            // With no game data yet, the zone id is read from a default-constructed GameData
            // instead of failing.
            data = new GameData();
        }
        return data.getZoneIdInt();
    }
}
