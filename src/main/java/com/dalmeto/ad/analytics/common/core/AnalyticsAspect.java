/*
 * Forwards login and purchase events. login runs on the main thread and, for a result with code 0,
 * passes a map holding the user's nid to every registered IAnalyticsAspect. purchase builds a
 * login-credential map and a flat map of device, app, user, role and payment fields, posts both to
 * the purchase callback endpoint, and turns the reply into a PurchaseCallback call. putParameter
 * drops empty values, so absent fields are left out of the request rather than sent blank.
 */
package com.dalmeto.ad.analytics.common.core;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.beltador.compat.concurrent.SDKExecutorSupplier;
import com.beltador.compat.util.MainThreadUtil;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.eki_library.model.networkTool.SimpleRequestPoster;
import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.GameData;
import com.beltador.gamelib.utils.GameUtil;
import com.dalmeto.ad.analytics.common.api.protocol.IAnalyticsAspect;
import com.dalmeto.ad.analytics.common.core.network.PurchaseServerApi;
import com.dalmeto.ad.analytics.common.core.util.AnalyticsLog;
import com.dalmeto.ad.analytics.common.core.util.AnalyticsUtils;
import com.dalmeto.bfflogin.api.bean.BaseResult;
import com.dalmeto.bfflogin.api.bean.LoginResult;
import com.dalmeto.compat.tlog.TLogApi;
import com.dalmeto.compat.tlog.TLogCompat;
import com.dalmeto.sdk.base.utils.AppUtil;
import com.dalmeto.sdk.base.utils.ParseTypeUtils;
import com.dalmeto.sdk.core.XInterfaceManager;
import com.dalmeto.sdk.core.XServiceManager;
import com.dalmeto.user.api.IUserInfoService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 特别说明：
 * 这是一个转发的切面实现类，登录成功事件会转发给所有注册的 IAnalyticsAspect 实现；
 * 支付事件则请求服务端回调接口，并把结果通知给 PurchaseCallback。
 */
public class AnalyticsAspect {

    /**
     * Media codes passed as purchase's mediaCode and sent unchanged as the integer media
     * parameter.
     */
    public static final int TENCENT = 1;
    public static final int APPLOG = 2;
    public static final int BAIDU = 18;

    /**
     * Source-only marker for int parameters meant to hold one of the media code constants; nothing
     * checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaCode {

    }

    private static final int SUCCESS_STATUS = 0;

    /**
     * Shared tracking API built on the background executor; getParameters reads request, session
     * and device identifiers from it.
     */
    private static final TLogApi api = TLogCompat.getApi(SDKExecutorSupplier.getInstance().forBackgroundTasks());

    public static void login(BaseResult<? extends LoginResult> data) {
        // Posting keeps the listener calls on the main thread whatever thread reports the login.
        MainThreadUtil.post(() -> {
            // A null result or any non-zero code is treated as a failed login and nothing is
            // forwarded.
            if (data == null || data.getCode() != 0) return;

            LoginResult result = data.getData();

            AnalyticsLog.i("login success:" + result.getNid());

            Map<String, Object> map = new HashMap<>();
            map.put("nid", result.getNid());

            List<IAnalyticsAspect> list = XInterfaceManager.getInstances(IAnalyticsAspect.class);
            if (!list.isEmpty()) {
                for (IAnalyticsAspect analyticsAspect : list) {
                    analyticsAspect.loginSuccess(map);
                }
            }
        });
    }

    /**
     * A missing amount makes AnalyticsUtils.getFloat throw IllegalArgumentException here, before
     * any request is sent, and the callback is not called.
     */
    public static void purchase(JSONObject jsonObject, @MediaCode int mediaCode, PurchaseCallback callback) {
        String currency = ParseTypeUtils.getString(jsonObject, "currency");
        float amount = AnalyticsUtils.getFloat(jsonObject, "amount");

        Map<String, Object> loginMap = new HashMap<>();
        IUserInfoService service = XServiceManager.getServiceOrNull(IUserInfoService.class);
        // Without a login service or login info the credential map stays empty and the request is
        // still sent.
        if (service != null && service.getLoginInfo() != null) {
            putParameter(loginMap, "nid", service.getLoginInfo().getNid());
            putParameter(loginMap, "token", service.getLoginInfo().getToken());
        }
        SimpleRequestPoster.commit(RetrofitClient.create(PurchaseServerApi.class).getCallback(loginMap, getParameters(mediaCode, currency, amount, SUCCESS_STATUS)),
                result -> {
                    // A successful reply with isCallback false is only logged: neither onSuccess
                    // nor onError runs, so the caller gets no notification.
                    if (result.isSuccess() && !result.isCallback()) {
                        AnalyticsLog.i("isCallback=false");
                        return;
                    }
                    if (result.isSuccess()) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(result.getRet(), result.getMsg());
                    }
                },
                e -> {
                    AnalyticsLog.e("", e);
                    // Transport failures reach the caller as code -1 with the exception message.
                    callback.onError(-1, e.getMessage());
                });
    }

    private static Map<String, Object> getParameters(@MediaCode int mediaCode, String currency, float amount, int status) {
        Map<String, Object> map = new HashMap<>();
        // Put directly as an Integer, unlike the other fields, which are strings filtered by
        // putParameter.
        map.put("media", mediaCode);

        putParameter(map, "requestid", api.uuid());
        putParameter(map, "sessionid", api.sessionId());
        putParameter(map, "deviceid", api.deviceId2());
        putParameter(map, "oaid", api.oaid());
        putParameter(map, "androidid", api.androidId());
        putParameter(map, "sdkversion", BuildConfig.SDK_VERSION);
        putParameter(map, "clientversion", AppUtil.getVersionName());
        putParameter(map, "vgameappid", String.valueOf(DALREMEX.getInstance().getAppId()));
        putParameter(map, "platid", DALREMEX.getInstance().getChannel());
        putParameter(map, "subplatid", String.valueOf(api.subPlatId()));
        putParameter(map, "adplatid", api.channelId());
        putParameter(map, "packagename", AppUtil.getPackageName());

        IUserInfoService service = XServiceManager.getServiceOrNull(IUserInfoService.class);
        if (service != null && service.getLoginInfo() != null) {
            // The same nid that purchase puts in the login map, sent again here as vopenid.
            putParameter(map, "vopenid", service.getLoginInfo().getNid());
        }

        putParameter(map, "eventtimestamp", String.valueOf(System.currentTimeMillis()));
        putParameter(map, "eventtype", "purchase");

        GameData data = GameUtil.getInstance().getGameData();
        if (data != null) {
            putParameter(map, "vroleid", data.getRoleId());
        }
        putParameter(map, "currency", currency);
        // String.valueOf(float) gives "6.0" for an amount of 6 and "6.5" for 6.5.
        putParameter(map, "money", String.valueOf(amount));
        putParameter(map, "productamount", "1");
        putParameter(map, "status", String.valueOf(status));
        putParameter(map, "systemtype", "android");
        return map;
    }

    private static void putParameter(Map<String, Object> map, String key, String value) {
        // TextUtils.isEmpty covers both null and "", so such keys are absent from the map rather
        // than present with an empty value.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

}
