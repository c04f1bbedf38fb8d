/*
 * Routes string-addressed requests from the game to SDK features and sends every answer back
 * through DALREMEX.sendCB2Unity on a route string. router() takes a route url and a JSON argument,
 * lets RouterHelper intercept it, then hands it to RouterGen, and turns thrown exceptions into
 * BaseResult replies. Each static handler parses its JSON with fastjson and reads fields through
 * ParseTypeUtils. It then either forwards them to a plugin singleton (PCUser, PCPay, PCShare,
 * PCPush, PCAnalyse) or answers directly. initConfig sets the client id, region and API base url
 * and initializes the plugins the other handlers call into. Several optional modules are reached
 * by reflection, and most of those reply ret -9 "not support" when their class cannot be loaded.
 */
package com.beltador.gamelib;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.eki_library.model.networkTool.SimpleRequestPoster;
import com.beltador.gamelib.Plugin.PCAnalyse;
import com.beltador.gamelib.Plugin.PCPay;
import com.beltador.gamelib.Plugin.PCPush;
import com.beltador.gamelib.Plugin.PCShare;
import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.Plugin.PluginFactory;
import com.beltador.gamelib.Plugin.PluginManager;
import com.beltador.gamelib.Plugin.base.ICallback;
import com.beltador.gamelib.callback.factory.LifecycleFactory;
import com.beltador.gamelib.constant.JsonParams;
import com.beltador.gamelib.model.api.UserApi;
import com.beltador.gamelib.model.api.YouthApi;
import com.beltador.gamelib.model.bean.AuthLoginResult;
import com.beltador.gamelib.model.bean.BaseEntity;
import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.model.bean.ConfigResult;
import com.beltador.gamelib.model.bean.CurrencyDetail;
import com.beltador.gamelib.model.bean.GameData;
import com.beltador.gamelib.model.bean.GuestCheckResult;
import com.beltador.gamelib.model.bean.PayData;
import com.beltador.gamelib.model.bean.ProductData;
import com.beltador.gamelib.model.bean.ShareData;
import com.beltador.gamelib.model.bean.UiConfigEntity;
import com.beltador.gamelib.model.bean.request.Compliance;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.model.bean.result.HasGuestResult;
import com.beltador.gamelib.model.bean.result.RefreshTokenResult;
import com.beltador.gamelib.model.bean.result.YouthResult;
import com.beltador.gamelib.notification.NotificationEntity;
import com.beltador.gamelib.notification.NotificationHelper;
import com.beltador.gamelib.permission.CheckPermissionResult;
import com.beltador.gamelib.permission.ICheckPermissionCallback;
import com.beltador.gamelib.permission.IPermissionGrantCallback;
import com.beltador.gamelib.permission.PermissionProcessor;
import com.beltador.gamelib.proguard.PCAnalyseHelper;
import com.beltador.gamelib.router.interceptor.CallbackInterceptor;
import com.beltador.gamelib.router.interceptor.CheckLoginInterceptor;
import com.beltador.gamelib.router.interceptor.RouterCallback;
import com.beltador.gamelib.sdk.Sdk;
import com.beltador.gamelib.ui.dialog.NetworkDiagnosisDialog;
import com.beltador.gamelib.ui.webview.OpenWebParams;
import com.beltador.gamelib.ui.webview.WebManager;
import com.beltador.gamelib.ui.webview.WebviewActivity;
import com.beltador.gamelib.utils.AppUtil;
import com.beltador.gamelib.utils.CompatUtil;
import com.beltador.gamelib.utils.CurrencyUtil;
import com.beltador.gamelib.utils.DeviceInfoUtils;
import com.beltador.gamelib.utils.Jwt;
import com.beltador.gamelib.utils.LanguageUtils;
import com.beltador.gamelib.utils.MainThreadUtil;
import com.dalmeto.sdk.base.utils.ParseTypeUtils;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.gamelib.utils.PermissionUtils;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.RetrofitClientManager;
import com.beltador.gamelib.utils.RouterHelper;
import com.beltador.gamelib.utils.StringUtils;
import com.beltador.gamelib.utils.logcat.LogcatUtils;
import com.beltador.gamelib.utils.rationale.Rationale;
import com.beltador.gamelib.utils.tlog.ActiveEvent;
import com.beltador.gamelib.utils.tlog.TLogInitial;
import com.beltador.gamelib.utils.tlog.TLogReport;
import com.beltador.gamelib.utils.tlog.cache.TLogType;
import com.talrarex.router.RouterGen;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Holds no fields. Every handler is static except unityPrepared, so that one alone needs a
 * PCRouter instance to be called.
 */
public class PCRouter {

    /**
     * Entry point for a routed request. A null url is answered through routerError with ret -9. A
     * null or empty arg is replaced by "{}", so a handler that parses it sees an empty object
     * instead of nothing. When RouterHelper.interceptBeforeRoute returns true, the request ends
     * there and this method sends nothing more.
     */
    public static void router(String url, String arg) {
        // params may carry passwords and tokens, so only the route is logged
        PGLog.d("url = " + url);
        if (url == null) {
            routerError(url, arg);
            return;
        }
        if (TextUtils.isEmpty(arg)) {
            arg = "{}";
        }
        // Any exception escaping the interceptor or RouterGen.router is answered on the same url
        // with ret -4 and the exception's message, so the caller always gets a reply rather than a
        // crash.
        try {
            if (RouterHelper.interceptBeforeRoute(url, arg)) {
                return;
            }
            RouterGen.router(url, arg);
        } catch (Exception e) {
            PGLog.w(e);
            BaseResult result = new BaseResult();
            result.setRet(-4);
            result.setMsg(e.getMessage());
            // For a JSONException whose cause also has a cause, the message of that second-level
            // cause replaces the outer one. For example, a JSONException wrapping A wrapping B
            // reports B's message. With only one level of cause, the outer message stays.
            if (e instanceof JSONException && e.getCause() != null && e.getCause().getCause() != null) {
                result.setMsg(e.getCause().getCause().getMessage());
            }
            DALREMEX.getInstance().sendCB2Unity(url, result);
        }
    }

    /**
     * The callback is registered with CallbackInterceptor for this url before routing starts, so
     * it is already registered when the handler replies. Routing itself is the two-argument router
     * above.
     */
    public static void router(String url, String json, final RouterCallback callback) {
        CallbackInterceptor.asCallback(url, callback);
        router(url, json);
    }

    /**
     * Replies ret -9 with a fixed message. String.valueOf turns a null url into the text "null",
     * which then becomes the route the reply is sent on.
     */
    public static void routerError(String url, String arg) {
        BaseResult result = new BaseResult();
        result.setRet(-9);
        result.setMsg("router error, please check");
        DALREMEX.getInstance().sendCB2Unity(String.valueOf(url), result);
    }

    /**
     * Replies success on the given url without reading arg.
     */
    public static void defaultCallback(String url, String arg) {
        DALREMEX.getInstance().sendCB2Unity(String.valueOf(url), Results.success());
    }

    /**
     * Requires apiUrl, clientId and clientKey. clientId must be numeric text, because
     * Integer.valueOf throws NumberFormatException otherwise, before any later step runs.
     */
    public static void initConfig(String jsonString) {
        // If either application hook has not run, both are run here with the application as
        // context. A cached SDKRouterEvent log then records which flag was false, e.g. extra
        // "attachBaseContext=true,onCreate=false".
        final boolean isBaseContextAttached = Sdk.isBaseContextAttached();
        final boolean isOnCreated = Sdk.isOnCreated();
        if (!isBaseContextAttached || !isOnCreated) {
            Application application = DALREMEX.getInstance().getApplication();
            Sdk.attachBaseContext(application, application);
            Sdk.onCreate(application);
            String extra = String.format("attachBaseContext=%s,onCreate=%s", isBaseContextAttached, isOnCreated);
            TLogReport.newBuilder("SDKRouterEvent")
                    .setParameter("eventResult", "fail")
                    .setParameter("eventValue7", "Exception")
                    .setParameter("extra", extra)
                    .cache(true)
                    .setCacheType(TLogType.SdkRouterEvent)
                    .create()
                    .reportTLog();
        }
        DALREMEX.getInstance().clearInitResult();
        JSONObject object = JSON.parseObject(jsonString);
        String apiUrl = ParseTypeUtils.getString(object, "apiUrl");
        String clientId = ParseTypeUtils.getString(object, "clientId");
        String clientKey = ParseTypeUtils.getString(object, "clientKey");
        DALREMEX.getInstance().setClientId(Integer.valueOf(clientId));
        DALREMEX.getInstance().setClientKey(clientKey);
        String region = ParseTypeUtils.getString(object, "region", true);
        DALREMEX.getInstance().setRegion(region);
        // An explicit languageType must pass LanguageUtils.typeValid. An invalid one ends init
        // with initCallback(-4), marks the URL flag as set and clears the init result, so
        // Retrofit, the plugins and the language listener are never set up on that path. Without
        // the key, setLanguage is called with true instead of a type.
        if (object.containsKey("languageType")) {
            int languageType = ParseTypeUtils.getInt(object, "languageType");
            if (!LanguageUtils.typeValid(languageType)) {
                DALREMEX.getInstance().initCallback(-4, "languageType not support");
                DALREMEX.getInstance().setSetUrl(true);
                DALREMEX.getInstance().clearInitResult();
                return;
            } else {
                LanguageUtils.setLanguage(DALREMEX.getInstance().getActivity(), languageType);
            }
        } else {
            LanguageUtils.setLanguage(DALREMEX.getInstance().getActivity(), true);
        }
        // Reached only when the language step succeeded, so an invalid languageType never adds
        // this lifecycle listener.
        DALREMEX.getInstance().addActivityLifeCycleListener(LifecycleFactory.createSetLanguageListener());
        // The API base url is set before any plugin init. Request logging follows the debug mode
        // from DALREMEX.
        RetrofitClient.init(apiUrl);
        RetrofitClientManager.setRecordRequestLog(DALREMEX.getInstance().isDebugMode());
        // Plugins are initialized in two passes. Everything except ANALYSE goes first. ANALYSE comes
        // only after TLog ids are initialized and the URL flag is set, so keep these four calls in
        // this order.
        PluginManager.init(PluginManager.ALL - PluginManager.ANALYSE);
        TLogInitial.initIds();
        DALREMEX.getInstance().setSetUrl(true);
        PluginManager.init(PluginManager.ANALYSE);
        // ActiveEvent receives the parameter map through parametersPrepared whenever PCAnalyse
        // invokes this callback. eventPrepared is signalled separately, after the server config
        // fetch is started.
        PCAnalyse.getInstance().onActiveEvent(new ICallback() {
            @Override
            public void callback(Map<String, Object> map) {
                ActiveEvent.getInstance().parametersPrepared(map);
            }
        });
        DALREMEX.getInstance().fetchServerConfig();
        ActiveEvent.getInstance().eventPrepared();
        // Only a build that is not a repack reports init result 0 "unrepack" from here. For a
        // repack this method issues no success callback.
        if (!PluginFactory.getInstance().isRePack()) {
            DALREMEX.getInstance().initCallback(0, "unrepack");
        }
    }

    /**
     * Requires region. After storing it, this replies success on the caller's url; nothing else is
     * refreshed.
     */
    public static void updateGameRegion(String url, String jsonString) {
        JSONObject object = JSON.parseObject(jsonString);
        String region = ParseTypeUtils.getString(object, "region");
        DALREMEX.getInstance().setRegion(region);
        DALREMEX.getInstance().sendCB2Unity(url, new BaseResult(0, "success"));
    }

    /**
     * The only instance method; it delegates straight to PCUser.prepared.
     */
    public void unityPrepared() {
        PCUser.getInstance().prepared();
    }

    /**
     * accountType 3 goes to guest login instead of PCUser.login(int). When the parsed object is
     * null or has no accountType, the no-argument login is used.
     */
    public static void login(String json) {
        JSONObject object = JSON.parseObject(json);
        if (object != null && object.containsKey("accountType")) {
            int accountType = ParseTypeUtils.getInt(object, "accountType");
            if (accountType == 3) {
                GuestLogin();
                return;
            }
            PCUser.getInstance().login(accountType);
        } else {
            PCUser.getInstance().login();
        }
    }

    public static void logout() {
        PCUser.getInstance().logout();
    }

    public static void submitExtraData(String jsonString) {
        // The whole JSON maps onto GameData by field name; unknown keys are ignored by fastjson
        // bean parsing.
        GameData gameData = JSON.parseObject(jsonString, GameData.class);
        PCUser.getInstance().submitExtraData(gameData);
    }

    /**
     * When PCUser reports that "exit" is unsupported, the exit route gets ret -9 and the plugin's
     * exit is not called.
     */
    public static void exit() {
        if (!PCUser.getInstance().isSupport("exit")) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/game/exit", new BaseResult(-9, ""));
        } else {
            PCUser.getInstance().exit();
        }
    }

    /**
     * The JSON must parse to an object, because payData is dereferenced for its useUI flag. That
     * flag is passed as the second argument to choose the payment UI mode.
     */
    public static void pay(String jsonString) {
        PayData payData = JSONObject.parseObject(jsonString, PayData.class);
        PCPay.getInstance().pay(payData, payData.isUseUI());
    }

    /**
     * The JSON maps directly onto ProductData and goes to PCPay; no reply is sent here.
     */
    public static void queryProductInfo(String jsonString) {
        PCPay.getInstance().queryProducts(JSON.parseObject(jsonString, ProductData.class));
    }

    /**
     * Only orderId is read; the trade query and its answer are left to PCPay.
     */
    public static void queryTrade(String jsonString) {
        JSONObject object = JSONObject.parseObject(jsonString);
        String orderId = ParseTypeUtils.getString(object, "orderId");
        PCPay.getInstance().tradeQuery(orderId);
    }

    //* @see PCRouter#openWebUrl(String, String)
    @Deprecated
    public static void openUrl(String jsonString) {
        // Older entry that opens a url with an optional title through DALREMEX.openUrl and sends
        // no reply of its own.
        JSONObject object = JSONObject.parseObject(jsonString);
        String url = ParseTypeUtils.getString(object, "url");
        String title = ParseTypeUtils.getString(object, "title", true);
        DALREMEX.getInstance().openUrl(url, title);
    }

    /**
     * Replies -4 when the request has no url. Style "view" shows the page through WebManager on
     * the top activity, or DALREMEX's activity if there is none, passing the whole arg. Any other
     * style, including none, starts WebviewActivity and falls back to the application context when
     * no activity is set. Success is sent right after launching, not when the page closes.
     */
    public static void openWebUrl(String url, String arg) {
        OpenWebParams object = JSONObject.parseObject(arg, OpenWebParams.class);
        String openUrl = object.getUrl();
        if (TextUtils.isEmpty(openUrl)) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(-4, "url is null"));
            return;
        }
        String style = object.getStyle();
        if ("view".equals(style)) {
            Activity topActivity = PcActivityManager.getTopActivity();
            WebManager.view(topActivity == null ? DALREMEX.getInstance().getActivity() : topActivity, arg);
        } else {
            ContextWrapper activity = DALREMEX.getInstance().getActivity();
            WebviewActivity.go(activity == null ? DALREMEX.getInstance().getApplication() : activity, openUrl, arg);
        }
        DALREMEX.getInstance().sendCB2Unity(url, Results.success());
    }

    /**
     * Sent on a fixed route, independent of the url that opened the page.
     */
    public static void onWebViewClosed() {
        DALREMEX.getInstance().sendCB2Unity("papersdk://view/webview/closed", Results.success());
    }


    /**
     * Success is replied on the fixed track route as soon as PCAnalyse.trackEvent returns; the
     * analytics call's own outcome is not checked.
     */
    public static void trackEvent(String jsonString) {
        JSONObject object = JSONObject.parseObject(jsonString);
        String eventName = ParseTypeUtils.getString(object, "eventName");
        String eventValue = ParseTypeUtils.getString(object, "eventValue", true);
        int eventType = ParseTypeUtils.getInt(object, "eventType");
        PCAnalyse.getInstance().trackEvent(eventName, eventValue, eventType);
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/track", Results.success());
    }

    /**
     * Reads deeplink data through a static getDeeplinkData method loaded by class name. An empty
     * string gives ret -1. Anything else, including null or a non-string object, is sent as ret 0
     * with the value under data. A missing class gives ret -9. Other failures report the message
     * of the exception's cause, which for Method.invoke is the error wrapped by
     * InvocationTargetException.
     */
    public static void deeplink(String json) {
        try {
            Class<?> aClass = Class.forName("com.beltador.oversea.impl.analyse.AppsFlyerAnalyse");
            Method getDeeplinkData = aClass.getMethod("getDeeplinkData");
            Object data = getDeeplinkData.invoke(null);
            if (data instanceof String && TextUtils.isEmpty((String) data)) {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/track/appsflyer/deeplink", new BaseResult(-1, "empty deeplink data"));
            } else {
                JSONObject result = new JSONObject();
                result.put("ret", 0);
                result.put("data", data);
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/track/appsflyer/deeplink", result.toJSONString());
            }
        } catch (Exception e) {
            PGLog.w(e);
            if (e instanceof ClassNotFoundException) {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/track/appsflyer/deeplink", new BaseResult(-9, "not support"));
            } else {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/track/appsflyer/deeplink", new BaseResult(-1, e.getCause().getMessage()));
            }
        }
    }

    /**
     * Only nid is read; the bind query is answered by PCUser.
     */
    public static void queryBindInfo(String jsonString) {
        JSONObject object = JSON.parseObject(jsonString);
        String nid = ParseTypeUtils.getString(object, "nid");
        PCUser.getInstance().queryBindInfo(nid);
    }

    /**
     * The JSON maps onto ShareData and is handed to PCShare; no reply is sent here.
     */
    public static void share(String jsonString) {
        ShareData shareData = JSON.parseObject(jsonString, ShareData.class);
        PCShare.getInstance().share(shareData);
    }

    /**
     * type and four ids are read, then passed to follow in the order type, wbPage, then the other
     * three ids, which differs from the order they are read.
     */
    public static void follow(String jsonString) {
        JSONObject object = JSONObject.parseObject(jsonString);
        int type = ParseTypeUtils.getInt(object, "type");
        String bilibiliId = ParseTypeUtils.getString(object, "bilibiliId", true);
        String wbPage = ParseTypeUtils.getString(object, "wbPage", true);
        String weiboUid = ParseTypeUtils.getString(object, "weiboUid", true);
        String uid = ParseTypeUtils.getString(object, "uid", true);
        PCShare.getInstance().follow(type, wbPage, bilibiliId, weiboUid, uid);

    }

    /**
     * Only type and qqKey are passed on to PCShare.openApp.
     */
    public static void openApp(String jsonString) {
        JSONObject object = JSONObject.parseObject(jsonString);
        int type = ParseTypeUtils.getInt(object, "type");
        String qqKey = ParseTypeUtils.getString(object, "qqKey", true);
        PCShare.getInstance().openApp(type, qqKey);
    }

    /**
     * @see PCRouter#thirdPartyBindEmail(String)
     */
    @Deprecated
    public static void bindEmailAccount(String jsonString) {
        // Older path that sends guest and email credentials together. thirdPartyBindEmail instead
        // identifies the user by nid and token.
        JSONObject object = JSONObject.parseObject(jsonString);
        String gAct = ParseTypeUtils.getString(object, "gAct");
        String gPwd = ParseTypeUtils.getString(object, "gPwd");
        String eAct = ParseTypeUtils.getString(object, "eAct");
        String ePwd = ParseTypeUtils.getString(object, "ePwd");
        PCUser.getInstance().bindEmailAccount(gAct, gPwd, eAct, ePwd);
    }

    /**
     * The account and password keys become the email credentials passed after nid and token.
     */
    public static void thirdPartyBindEmail(String jsonString) {
        JSONObject object = JSONObject.parseObject(jsonString);
        String nid = ParseTypeUtils.getString(object, "nid");
        String token = ParseTypeUtils.getString(object, "token");
        String eAct = ParseTypeUtils.getString(object, "account");
        String ePwd = ParseTypeUtils.getString(object, "password");
        PCUser.getInstance().thirdPartyBindEmail(nid, token, eAct, ePwd);
    }

    /**
     * accountType is read for both branches. When the channel string equals "1019", the request's
     * nid and token go along with the type. Every other channel binds the current guest through
     * guestBindThirdParty with the type alone.
     */
    public static void bindThirdPartyAccount(String jsonString) {
        JSONObject object = JSONObject.parseObject(jsonString);
        int type = ParseTypeUtils.getInt(object, "accountType");
        if ("1019".equals(DALREMEX.getInstance().getChannel())) {
            String nid = ParseTypeUtils.getString(object, "nid");
            String token = ParseTypeUtils.getString(object, "token");
            PCUser.getInstance().bindThirdPartyAccount(nid, token, type);
        } else {
            PCUser.getInstance().guestBindThirdParty(type);
        }
    }

    public static void getPhoneCode(String jsonString) {
        JSONObject data = JSON.parseObject(jsonString);
        String phone = ParseTypeUtils.getString(data, "phone");
        PCUser.getInstance().getPhoneCode(phone);
    }

    public static void sendEmailCode(String jsonString) {
        JSONObject data = JSON.parseObject(jsonString);
        String eact = ParseTypeUtils.getString(data, "email");
        PCUser.getInstance().getEmailCode(eact);
    }

    /**
     * Also reached from login when accountType is 3.
     */
    public static void GuestLogin() {
        PCUser.getInstance().guestLogin();
    }

    /**
     * Binds the guest to a phone using the verify code; bindPaper below does the same for an
     * account and adds a type.
     */
    public static void bindPhone(String jsonString) {
        JSONObject data = JSON.parseObject(jsonString);
        String phone = ParseTypeUtils.getString(data, "phone");
        String verifyCode = ParseTypeUtils.getString(data, "verifyCode");
        PCUser.getInstance().guestBindPhone(phone, verifyCode);
    }

    public static void bindPaper(String jsonString) {
        JSONObject data = JSON.parseObject(jsonString);
        String account = ParseTypeUtils.getString(data, "account");
        String verifyCode = ParseTypeUtils.getString(data, "verifyCode");
        int type = ParseTypeUtils.getInt(data, "type", true);
        PCUser.getInstance().guestBindPaper(account, verifyCode, type);
    }

    /**
     * phone, password and verifyCode are passed first, followed by the real-name pair, in that
     * order.
     */
    public static void registerPhone(String jsonString) {
        JSONObject data = JSON.parseObject(jsonString);
        String phone = ParseTypeUtils.getString(data, "phone");
        String password = ParseTypeUtils.getString(data, "password");
        String verifyCode = ParseTypeUtils.getString(data, "verifyCode");
        String realName = ParseTypeUtils.getString(data, "realName", true);
        String realId = ParseTypeUtils.getString(data, "realId", true);
        PCUser.getInstance().registerPhone(phone, password, verifyCode, realName, realId);
    }

    /**
     * Answered synchronously from local state, with haslocalguest set and an empty msg, on the
     * fixed haslocalguest route.
     */
    public static void hasLocalGuest() {
        HasGuestResult result = new HasGuestResult();
        result.setMsg("");
        boolean hasGuest = PCUser.getInstance().hasLocalGuest();
        result.setHaslocalguest(hasGuest);
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/haslocalguest", result);
    }


    /**
     * start and end are stored as given, with no format check, in the night and morning push-time
     * preferences. No reply is sent.
     */
    public static void setPushNightArea(String jsonString) {
        JSONObject data = JSON.parseObject(jsonString);
        String nightTime = ParseTypeUtils.getString(data, "start");
        String morningTime = ParseTypeUtils.getString(data, "end");
        PCPrefer.setString(PCPrefer.PUSH_NIGHT_TIME, nightTime);
        PCPrefer.setString(PCPrefer.PUSH_MORNING_TIME, morningTime);
    }

    /**
     * Reached directly or through aaPasswordLogin, which registers an interception first.
     */
    public static void accountLogin(String jsonString) {
        JSONObject object = JSONObject.parseObject(jsonString);
        String eAct = ParseTypeUtils.getString(object, "account");
        String ePwd = ParseTypeUtils.getString(object, "password");
        PCUser.getInstance().passwordLogin(eAct, ePwd);
    }

    public static void accountExit(String jsonString) {
        String account = ParseTypeUtils.getString(JSONObject.parseObject(jsonString), "account");
        PCUser.getInstance().accountExit(account);
    }

    /**
     * Registers by email with code, password and the real-name pair, all taken from the request.
     */
    public static void regEmail(String jsonString) {
        JSONObject object = JSONObject.parseObject(jsonString);
        String eact = ParseTypeUtils.getString(object, "account");
        String code = ParseTypeUtils.getString(object, "code");
        String pwd = ParseTypeUtils.getString(object, "password");
        String realName = ParseTypeUtils.getString(object, "realName");
        String realId = ParseTypeUtils.getString(object, "realId");
        PCUser.getInstance().registerEmail(eact, code, pwd, realName, realId);
    }

    /**
     * This handler and resetEmailPwd both read the phone or email from the "account" key; they
     * differ only in the PCUser method called.
     */
    public static void resetPhonePwd(String jsonString) {
        JSONObject data = JSONObject.parseObject(jsonString);
        String phone = ParseTypeUtils.getString(data, "account");
        String code = ParseTypeUtils.getString(data, "code");
        String pwd = ParseTypeUtils.getString(data, "password");
        PCUser.getInstance().resetPhonePwd(phone, code, pwd);
    }

    public static void resetEmailPwd(String jsonString) {
        JSONObject data = JSONObject.parseObject(jsonString);
        String email = ParseTypeUtils.getString(data, "account");
        String code = ParseTypeUtils.getString(data, "code");
        String pwd = ParseTypeUtils.getString(data, "password");
        PCUser.getInstance().resetEmailPwd(email, code, pwd);
    }

    @Deprecated
    public static void verifyRealInfo(String url, String arg) {
    }

    /**
     * getBooleanValue yields false for a missing key, so omitting master or night turns that
     * switch off. No reply is sent.
     */
    public static void setPushSwitch(String jsonString) {
        JSONObject data = JSON.parseObject(jsonString);
        boolean master = data.getBooleanValue("master");
        boolean night = data.getBooleanValue("night");
        PCPrefer.setBoolean(PCPrefer.PUSH_MASTER_SWITCH, master);
        PCPrefer.setBoolean(PCPrefer.PUSH_NIGHT_SWITCH, night);
    }

    /**
     * Sends canned anti-addiction data after 30 seconds (1000 * 30 ms). Type 1 reports onlineToday
     * 7200 with loginban 0. Type 2 reports loginban 1 with onlineToday 0. Any other type sends a
     * YouthResult with nothing set. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one.
     */
    public static void addictionTest(String jsonString) {
        int type = JSON.parseObject(jsonString).getIntValue("type");
        final YouthResult result = new YouthResult();
        if (type == 1) {
            result.setLimit(1);
            result.setLoginban(0);
            result.setAge(7);
            result.setCurfewStartTime("22点");
            result.setCurfewEndTime("8点");
            result.setIsGuest(0);
            result.setIsHoliday(0);
            result.setOnlineToday(7200);
            result.setRemainOnline(0);
        } else if (type == 2) {
            result.setLimit(1);
            result.setLoginban(1);
            result.setAge(7);
            result.setCurfewStartTime("22点");
            result.setCurfewEndTime("8点");
            result.setIsGuest(0);
            result.setIsHoliday(0);
            result.setOnlineToday(0);
            result.setRemainOnline(0);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/antiaddiction", JSON.toJSONString(result));
            }
        }, 1000 * 30);
    }

    /**
     * Goes through PCUser; aaVerifyCodeLogin instead calls UserApi.phoneRegLogin directly with a
     * blocking request.
     */
    public static void codeLogin(String jsonString) {
        JSONObject data = JSON.parseObject(jsonString);
        String phone = ParseTypeUtils.getString(data, "phone");
        String verifyCode = ParseTypeUtils.getString(data, "verifyCode");
        PCUser.getInstance().phoneRegLogin(phone, verifyCode);
    }

    /**
     * account and type are forwarded to PCUser.getCode, which sends the code.
     */
    public static void senCode(String json) {
        JSONObject data = JSON.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account", true);
        int type = ParseTypeUtils.getInt(data, "type", true);
        PCUser.getInstance().getCode(account, type);
    }

    /**
     * PCUser.resetPassword takes password before code, the reverse of the order they are read
     * here.
     */
    public static void resetPassword(String json) {
        JSONObject data = JSONObject.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account", true);
        String code = ParseTypeUtils.getString(data, "code");
        String password = ParseTypeUtils.getString(data, "password");
        int type = ParseTypeUtils.getInt(data, "type", true);
        PCUser.getInstance().resetPassword(account, password, code, type);
    }

    public static void addRealInfo(String json) {
        JSONObject object = JSONObject.parseObject(json);
        String realName = ParseTypeUtils.getString(object, "realName");
        String realId = ParseTypeUtils.getString(object, "realId");
        PCUser.getInstance().addRealInfo(realName, realId);
    }

    public static void verifyCode(String json) {
        JSONObject data = JSONObject.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account", true);
        String code = ParseTypeUtils.getString(data, "code");
        int type = ParseTypeUtils.getInt(data, "type", true);
        PCUser.getInstance().checkCode(account, code, type);
    }

    /**
     * Copies the "string" field through the current DALREMEX activity and sends no reply.
     */
    public static void copyString(String json) {
        String data = JSONObject.parseObject(json).getString("string");
        StringUtils.copyString(DALREMEX.getInstance().getActivity(), data);
    }

    public static void verifyToken(String json) {
        JSONObject data = JSONObject.parseObject(json);
        String nid = ParseTypeUtils.getString(data, "nid");
        String token = ParseTypeUtils.getString(data, "token");
        PCUser.getInstance().verifyToken(nid, token);
    }

    public static void refreshToken(String json) {
        String refreshToken = ParseTypeUtils.getString(JSON.parseObject(json), "refreshToken");
        PCUser.getInstance().refreshToken(refreshToken);
    }

    /**
     * The JSON is not read; PCUser supplies the real-name info.
     */
    public static void getRNInfo(String json) {
        PCUser.getInstance().getRNInfo();
    }

    /**
     * Replies ret -1 "not login" on url when PCUser has no auth. Otherwise zone, role, both ages,
     * preMoney and currency go to PCPay.checkCharge.
     */
    public static void checkCharge(String url, String json) {
        JSONObject data = JSON.parseObject(json);
        String zoneId = ParseTypeUtils.getString(data, "zoneId");
        String roleId = ParseTypeUtils.getString(data, "roleId");
        int specifiedAge = ParseTypeUtils.getInt(data, "specifiedAge", true);
        int age = ParseTypeUtils.getInt(data, "age", true);
        String preMoney = ParseTypeUtils.getString(data, "preMoney");
        String currency = ParseTypeUtils.getString(data, "currency", true);
        AuthLoginResult authLoginData = PCUser.getInstance().getAuth();
        if (authLoginData == null) {
            DALREMEX.getInstance().sendCB2Unity(url, new BaseResult(-1, "not login"));
        } else {
            PCPay.getInstance().checkCharge(zoneId, roleId, specifiedAge, age, preMoney, currency);
        }
    }

    /**
     * money is read as an int here, whereas checkCharge reads its amount as the string preMoney.
     */
    @Deprecated
    public static void reportCharge(String json) {
        JSONObject data = JSON.parseObject(json);
        String zoneId = ParseTypeUtils.getString(data, "zoneId");
        String roleId = ParseTypeUtils.getString(data, "roleId");
        String platform = ParseTypeUtils.getString(data, "platform");
        int specifiedAge = ParseTypeUtils.getInt(data, "specifiedAge", true);
        int age = ParseTypeUtils.getInt(data, "age", true);
        int money = ParseTypeUtils.getInt(data, "money");
        PCPay.getInstance().reportCharge(roleId, zoneId, specifiedAge, age, money, platform);
    }

    /**
     * result is 1 when notifications are enabled and 0 otherwise, with ret 0, serialized from a
     * BaseEntity.
     */
    public static void isNotificationEnable(String url) {
        BaseEntity<Integer> result = new BaseEntity<>();
        result.ret = 0;
        result.result = CompatUtil.isNotificationEnabled(DALREMEX.getInstance().getContext()) ? 1 : 0;
        DALREMEX.getInstance().sendCB2Unity(url, JSON.toJSONString(result));
    }

    /**
     * Success is sent as soon as the settings screen is requested, not after the user returns.
     */
    public static void openNotificationSetting() {
        CompatUtil.openNotificationSettings(DALREMEX.getInstance().getContext());
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/notification/setting", Results.success());
    }

    public static void createTakeoverCode(String json) {
        JSONObject data = JSONObject.parseObject(json);
        String password = ParseTypeUtils.getString(data, "password");
        PCUser.getInstance().createTakeoverCode(password);
    }

    /**
     * The JSON is not read.
     */
    public static void getTakeoverCode(String json) {
        PCUser.getInstance().getTakeoverCode();
    }

    public static void useTakeoverCode(String json) {
        JSONObject data = JSONObject.parseObject(json);
        String code = ParseTypeUtils.getString(data, "code");
        String password = ParseTypeUtils.getString(data, "password");
        PCUser.getInstance().useTakeoverCode(code, password);
    }

    /**
     * accountType is the only field; PCUser.takeover decides the rest.
     */
    public static void takeoverTP(String json) {
        JSONObject data = JSON.parseObject(json);
        int type = ParseTypeUtils.getInt(data, "accountType");
        PCUser.getInstance().takeover(type);
    }

    /**
     * Forwards accountType to PCUser.unbind.
     */
    public static void guestBindTp(String json) {
        JSONObject data = JSON.parseObject(json);
        int type = ParseTypeUtils.getInt(data, "accountType");
        PCUser.getInstance().unbind(type);
    }

    /**
     * Both flags are false when absent. The JSON is parsed once for each flag.
     */
    public static void takeoverGuestLogin(String json) {
        boolean bindDevice = JSON.parseObject(json).getBooleanValue("bindDevice");
        boolean generate = JSON.parseObject(json).getBooleanValue("generate");
        PCUser.getInstance().TakeoverGuestLogin(bindDevice, generate);
    }

    /**
     * The raw JSON goes to PCPay unparsed.
     */
    public static void orderComplete(String json) {
        PCPay.getInstance().orderComplete(json);
    }

    /**
     * One switch drives both PGLog debug output and Retrofit request logging.
     */
    public static void logSwitch(String json) {
        boolean open = JSON.parseObject(json).getBooleanValue("logSwitch");
        PGLog.setDebugModel(open);
        RetrofitClientManager.setRecordRequestLog(open);
    }

    public static void changeLanguage(String json) {
    }

    /**
     * 通用账号密码登录
     *
     * @see #accountLogin(String)
     */
    public static void aaPasswordLogin(String url, String json) {
        // The interception for the password-login route is recorded with the caller's url and json
        // before the login starts, so it is in place before any result can be produced.
        RouterHelper.setInterception("papersdk://api/account/passwordlogin", url, json);
        accountLogin(json);
    }

    /**
     * 通用登录处理
     *
     * @see #login(String)
     */
    public static void aaLogin(String url, String json) {
        // Same ordering as aaPasswordLogin: record the interception for the login route, then run
        // the ordinary login.
        RouterHelper.setInterception("papersdk://api/account/login", url, json);
        login(json);
    }

    /**
     * Performs the code login itself with blockingSingle, which holds the calling thread until the
     * server answers. A success is stored as the current auth. Both outcomes go to analytics,
     * labelled "Regitser" when isnew is 1 and "Login" otherwise, with a failure carrying its ret.
     * Every result, success or not, then goes to CheckLoginInterceptor.checkLogin on the caller's
     * url.
     */
    public static void aaVerifyCodeLogin(String url, String json) {
        JSONObject data = JSON.parseObject(json);
        String phone = ParseTypeUtils.getString(data, "phone");
        String verifyCode = ParseTypeUtils.getString(data, "verifyCode");
        AuthLoginResult result = RetrofitClient.create(UserApi.class)
                .phoneRegLogin(phone, verifyCode)
                .blockingSingle();
        if (result.isSuccess()) {
            PCUser.getInstance().setAuthLoginData(result);
            PCAnalyse.getInstance().routerReport(result.getIsnew() == 1 ? "Regitser" : "Login", "success", "", 1, 1);
        } else {
            PCAnalyse.getInstance().routerReport(result.getIsnew() == 1 ? "Regitser" : "Login", "fail", String.valueOf(result.getRet()), 1, 1);
        }
        CheckLoginInterceptor.checkLogin(url, result);
    }

    /**
     * 校验token
     */
    public static void aaVerifyToken(final String url, String json) {
        // The stored nid and token are used when the current auth counts as success; otherwise
        // they come from the request JSON.
        final AuthLoginResult auth = PCUser.getInstance().getAuth();
        final String nid;
        final String token;
        if (Results.isSuccess(auth)) {
            nid = auth.getNid();
            token = auth.getToken();
        } else {
            JSONObject data = JSON.parseObject(json);
            nid = data.getString("nid");
            token = data.getString("token");
        }
        // Blocks until the server answers. An error reply is sent straight back on url. A success
        // is rebuilt as an AuthLoginResult carrying the server's ret and the same nid and token,
        // and handed to CheckLoginInterceptor.
        BaseSvrResult result = RetrofitClient.create(UserApi.class)
                .verifyToken(nid, token)
                .blockingSingle();
        if (Results.isError(result)) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(result));
            return;
        }
        AuthLoginResult loginResult = new AuthLoginResult();
        loginResult.setRet(Results.getRet(result));
        loginResult.setNid(nid);
        loginResult.setToken(token);
        CheckLoginInterceptor.checkLogin(url, loginResult);
    }

    /**
     * 刷新token
     */
    public static void aaRefreshToken(String url, String json) {
        // Needs a stored auth, and without one answers an error asking the user to log in again. A
        // missing or empty refreshToken in the request falls back to the stored auth's refresh
        // token.
        AuthLoginResult auth = PCUser.getInstance().getAuth();
        if (auth == null) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError("刷新token失败: 请重新登录"));
            return;
        }
        JSONObject data = JSON.parseObject(json);
        String refreshToken = data.getString("refreshToken");
        if (refreshToken == null || refreshToken.isEmpty()) {
            refreshToken = auth.getRefresh_token();
        }
        RefreshTokenResult result = RetrofitClient.create(UserApi.class)
                .refreshToken(refreshToken)
                .blockingSingle();
        if (Results.isError(result)) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(result));
            return;
        }
        // Only the access token on the object returned by getAuth is replaced; its refresh token
        // and other fields stay as they were.
        auth.setToken(result.getAccess_token());
        //token是处理完了的
        CheckLoginInterceptor.checkLogin(url, auth);
    }

    /**
     * Logs in from a caller-supplied nid and refresh token. The token is exchanged with a blocking
     * request. On success, a new AuthLoginResult holding nid, refresh token, ret, access token and
     * roleid becomes the current auth. Failure is sent back on url and reported with the same two
     * codes, 0 and 5, that the success report uses.
     */
    public static void aaFastLogin(String url, String json) {
        JsonParams data = JsonParams.of(json);
        String nid = data.getString("nid");
        String refreshToken = data.getString("refreshToken");
        RefreshTokenResult result = RetrofitClient.create(UserApi.class)
                .refreshToken(refreshToken)
                .blockingSingle();
        if (Results.isError(result)) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(result));
            PCAnalyse.getInstance().routerReport("Login", "fail", String.valueOf(result.getRet()), 0, 5);
            return;
        }
        AuthLoginResult auth = new AuthLoginResult();
        auth.setNid(nid);
        auth.setRefresh_token(refreshToken);
        auth.setRet(Results.getRet(result));
        auth.setToken(result.getAccess_token());
        auth.setRoleid(result.getRoleid());
        PCUser.getInstance().setAuthLoginData(auth);
        PCAnalyseHelper.getInstance().routerReport("", "Login", "success", "", 0, 5, nid);
        CheckLoginInterceptor.checkLogin(url, auth);
    }

    /**
     * An explicit empty string for nid or token is rejected with -4, and nid is named first, e.g.
     * nid "" and token "" gives "nid为空". A null value instead falls back to the current auth, and
     * still-null values give -1. The check runs through SimpleRequestPoster, and its raw response
     * is serialized back on url.
     */
    public static void checkLogin(String url, String arg) {
        JsonParams data = JsonParams.of(arg);
        String nid = data.getString("nid");
        String token = data.getString("token");
        if (isEmpty(nid) || isEmpty(token)) {
            String key = isEmpty(nid) ? "nid" : "token";
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(-4, key + "为空"));
            return;
        }
        // missing (null) values fall back to the current login
        AuthLoginResult auth = PCUser.getInstance().getAuth();
        if (auth != null) {
            if (nid == null) nid = auth.getNid();
            if (token == null) token = auth.getToken();
        }
        if (nid == null || token == null) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(-1, "未登录"));
            return;
        }
        SimpleRequestPoster.commit(
                RetrofitClient.create(YouthApi.class)
                        .checkLoginRaw(
                                nid, token, DALREMEX.getInstance().getAssembledRegion(),
                                DeviceInfoUtils.getAndroidId(DALREMEX.getInstance().getApplication()),
                                DALREMEX.getInstance().getRegion()
                        ),
                o -> {
                    DALREMEX.getInstance().sendCB2Unity(url, JSON.toJSONString(o));
                },
                e -> DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(e))
        );

    }

    /**
     * True only for a non-null empty string, so null is left for the auth fallback in checkLogin.
     */
    private static boolean isEmpty(String string) {
        return string != null && string.isEmpty();
    }

    /**
     * Needs a stored auth with non-empty nid and token, else replies -1 "not login" at once. The
     * guest check runs through SimpleRequestPoster. Its result is serialized unchanged, and an
     * error sends ret -1 with the throwable's message, all on the fixed isguest route.
     */
    public static void isGuest() {
        AuthLoginResult auth = PCUser.getInstance().getAuth();
        if (auth == null || TextUtils.isEmpty(auth.getNid()) || TextUtils.isEmpty(auth.getToken())) {
            BaseResult data = new BaseResult();
            data.setRet(-1);
            data.setMsg("not login");
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/isguest", data);
            return;
        }
        UserApi api = RetrofitClient.create(UserApi.class);
        SimpleRequestPoster.commit(api.checkGuest(auth.getNid(), auth.getToken()), new Consumer<GuestCheckResult>() {
            @Override
            public void accept(GuestCheckResult guestCheckResult) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/isguest", JSON.toJSONString(guestCheckResult));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                BaseResult data = new BaseResult();
                data.setRet(-1);
                data.setMsg(throwable.getMessage());
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/isguest", data);
            }
        });
    }

    public static void phoneAutoCheck(String url, String jsonString) {
        // phoneAuth receives 0 here and 1 from aaPhoneAutoLogin, which also registers an
        // interception before calling it.
        PCUser.getInstance().phoneAuth(0);
    }

    public static void aaPhoneAutoLogin(String url, String jsonString) {
        RouterHelper.setInterception("papersdk://api/account/youth/phone/automatic/login", url, jsonString);
        PCUser.getInstance().phoneAuth(1);
    }

    /**
     * PCUser.registerAccount takes password before verifyCode, the reverse of the order they are
     * read here.
     */
    public static void registerAccount(String json) {
        JSONObject data = JSON.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account");
        String verifyCode = ParseTypeUtils.getString(data, "verifyCode");
        String password = ParseTypeUtils.getString(data, "password");
        String realName = ParseTypeUtils.getString(data, "realName", true);
        String realId = ParseTypeUtils.getString(data, "realId", true);
        int type = ParseTypeUtils.getInt(data, "type", true);
        PCUser.getInstance().registerAccount(account, password, verifyCode, realName, realId, type);
    }

    /**
     * The alias "notification" maps to the platform POST_NOTIFICATIONS permission. The check is
     * posted through MainThreadUtil to run 200 ms later.
     */
    public static void checkPermission(final String url, String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        final String permission = ParseTypeUtils.getString(jsonObject, "permission");
        final int closeTransformPolicy = ParseTypeUtils.getInt(jsonObject, "closeTransformPolicy", true);
        final String finalTransformedPermission;
        if ("notification".equals(permission)) {
            finalTransformedPermission = "android.permission.POST_NOTIFICATIONS";
        } else {
            finalTransformedPermission = permission;
        }
        MainThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionProcessor.checkPermission(closeTransformPolicy, finalTransformedPermission, new ICheckPermissionCallback() {
                    @Override
                    public void callback(CheckPermissionResult result) {
                        // When the processor answers -16 for POST_NOTIFICATIONS, the reply is
                        // rebuilt: ret 0, response 1 or 0 from whether notifications are enabled,
                        // and isRequested from PermissionUtils' record of earlier requests. Any
                        // other result is forwarded unchanged.
                        if (-16 == result.getRet() && "android.permission.POST_NOTIFICATIONS".equals(finalTransformedPermission)) {
                            PGLog.d("checkPermission: POST_NOTIFICATIONS uses old way");
                            int response = CompatUtil.isNotificationEnabled(DALREMEX.getInstance().getApplication()) ? 1 : 0;
                            result.setRet(0);
                            result.setMsg("");
                            result.setResponse(response);
                            result.setIsRequested(PermissionUtils.hasRequested(finalTransformedPermission) ? 1 : 0);
                        }
                        DALREMEX.getInstance().sendCB2Unity(url, result);
                    }
                });
            }
        }, 200);
    }

    public static void openSettings(String url, String arg) {
        if (TextUtils.isEmpty(arg)) {
            PermissionUtils.jumpSettings(DALREMEX.getInstance().getContext());
            DALREMEX.getInstance().sendCB2Unity(url, Results.success());
            return;
        }
        JSONObject jsonObject = JSON.parseObject(arg);
        String permission = ParseTypeUtils.getString(jsonObject, "permission", true);
        if ("notification".equals(permission)) {
            CompatUtil.openNotificationSettings(DALREMEX.getInstance().getContext());
        } else {
            PermissionUtils.jumpSettings(DALREMEX.getInstance().getContext());
        }
        DALREMEX.getInstance().sendCB2Unity(url, Results.success());
    }

    /**
     * @param json
     * @see #checkPermission(String, String)
     */
    public static void requestPermission(String url, String json) {
        // Runs at once, unlike checkPermission, and passes no rationale runnable.
        JSONObject jsonObject = JSON.parseObject(json);
        String permission = ParseTypeUtils.getString(jsonObject, "permission");
        int closeTransformPolicy = ParseTypeUtils.getInt(jsonObject, "closeTransformPolicy", true);
        if ("notification".equals(permission)) {
            permission = "android.permission.POST_NOTIFICATIONS";
        }
        final String finalTransformedPermission = permission;
        PermissionProcessor.requestPermission(closeTransformPolicy, permission, null, new IPermissionGrantCallback() {
            @Override
            public void result(int code) {
                int androidTargetSdkVersion = AppUtil.getAppInfo().targetSdkVersion;
                int androidOsSdkInt = Build.VERSION.SDK_INT;

                // Recording this permission makes PermissionUtils.hasRequested report it later,
                // which checkPermission and permissionComplianceRequest read.
                if (-16 == code && "android.permission.POST_NOTIFICATIONS".equals(finalTransformedPermission)) {
                    //记录该权限已请求过
                    PermissionUtils.setRequests(finalTransformedPermission);
                }
                // Code 0 becomes success and any other code an error carrying that code. The reply
                // adds the app's target SDK and the device's SDK_INT, e.g. code 0 on a level-33
                // device sends success with androidOsSdkInt 33.
                BaseResult result = code == 0 ? Results.success() : Results.defaultError(code, "");
                DALREMEX.getInstance().sendCB2Unity(url, result.toJson("androidTargetSdkVersion", androidTargetSdkVersion, "androidOsSdkInt", androidOsSdkInt));
            }
        });
    }

    /**
     * @param json
     * @see #requestPermission(String, String)
     */
    public static void permissionComplianceRequest(final String url, String json) {
        // The parsed request object doubles as the reply, so fields the caller sent come back with
        // ret, msg, granted and both SDK levels filled in. permission must be present, as checked
        // by requireNotNull.
        final Compliance object = JSON.parseObject(json, Compliance.class);
        final String permission = ParseTypeUtils.requireNotNull(object.getPermission(), "permission");
        final String finalTransformedPermission;
        if ("notification".equals(permission)) {
            finalTransformedPermission = "android.permission.POST_NOTIFICATIONS";
        } else {
            finalTransformedPermission = permission;
        }
        PermissionProcessor.checkPermission(object.getCloseTransformPolicy(), finalTransformedPermission, new ICheckPermissionCallback() {
            @Override
            public void callback(CheckPermissionResult result) {
                object.setAndroidTargetSdkVersion(result.getAndroidTargetSdkVersion());
                object.setAndroidOsSdkInt(result.getAndroidOsSdkInt());

                // A -16 answer for POST_NOTIFICATIONS gives ret 0, granted from whether
                // notifications are enabled, and records the request. A -16 answer for any other
                // permission returns -16 with "<permission> is not supported".
                if (-16 == result.getRet()) {
                    if ("android.permission.POST_NOTIFICATIONS".equals(finalTransformedPermission)) {
                        PGLog.d("checkPermission: POST_NOTIFICATIONS uses old way");
                        PermissionUtils.setRequests(finalTransformedPermission);
                        object.setGranted(CompatUtil.isNotificationEnabled(DALREMEX.getInstance().getApplication()));
                        object.setRet(0);
                    } else {
                        object.setRet(-16);
                        object.setMsg(permission + " is not supported");
                    }
                    DALREMEX.getInstance().sendCB2Unity(url, object);
                    return;
                }
                // Any other non-zero check result is copied into ret and returned without
                // requesting the permission.
                if (result.getRet() != 0) {
                    object.setRet(result.getRet());
                    DALREMEX.getInstance().sendCB2Unity(url, object);
                } else {
                    // Already granted (response 1) replies success with granted true. A permission
                    // recorded as requested earlier replies success with a note and leaves granted
                    // untouched. Only otherwise is the system request made.
                    if (1 == result.getResponse()) {
                        object.setGranted(true);
                        DALREMEX.getInstance().sendCB2Unity(url, Results.success(object));
                    } else if (1 == result.getIsRequested()) {
                        DALREMEX.getInstance().sendCB2Unity(url, Results.success(object, "already requested from sdk"));
                    } else {
                        // When the processor runs this, the caller's rationale is preferred, then
                        // the default text for the permission; nothing is shown if both are empty.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                String rationale = object.getRationale();
                                if (TextUtils.isEmpty(rationale)) {
                                    rationale = Rationale.getRationale(finalTransformedPermission);
                                }
                                if (!TextUtils.isEmpty(rationale)) {
                                    Rationale.show(rationale);
                                }
                            }
                        };
                        PermissionProcessor.requestPermission(object.getCloseTransformPolicy(), finalTransformedPermission, runnable, new IPermissionGrantCallback() {
                            @Override
                            public void result(int code) {
                                // The rationale is dismissed whatever the answer. ret is always 0
                                // here, and only granted reflects the outcome, becoming true for
                                // code 0 alone.
                                Rationale.dismiss();
                                if (code == 0) {
                                    object.setGranted(true);
                                }
                                object.setRet(0);
                                DALREMEX.getInstance().sendCB2Unity(url, object);
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Uses the raw permission name with no "notification" alias. shouldShow comes from the
     * platform's rationale check on the DALREMEX activity.
     */
    public static void shouldShowRationale(String url, String arg) {
        JSONObject object = JSON.parseObject(arg);
        String permission = ParseTypeUtils.getString(object, "permission");
        JSONObject result = new JSONObject();
        result.put("ret", 0);
        result.put("shouldShow", PermissionUtils.shouldShowRequestPermissionRationale(DALREMEX.getInstance().getActivity(), permission));
        DALREMEX.getInstance().sendCB2Unity(url, result.toJSONString());
    }

    /**
     * The code goes to the given account; safeType selects the kind of safe check, and country is
     * passed along with it.
     */
    public static void sendSafeCode(String json) {
        JSONObject data = JSON.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account");
        int type = ParseTypeUtils.getInt(data, "type");
        int safeType = ParseTypeUtils.getInt(data, "safeType");
        String country = ParseTypeUtils.getString(data, "country", true);
        PCUser.getInstance().sendSafeCode(account, country, type, safeType);
    }

    public static void verifySafeCode(String json) {
        JSONObject data = JSON.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account");
        String safeCode = ParseTypeUtils.getString(data, "safeCode");
        int type = ParseTypeUtils.getInt(data, "type");
        int safeType = ParseTypeUtils.getInt(data, "safeType");
        String country = ParseTypeUtils.getString(data, "country", true);
        PCUser.getInstance().verifySafeCode(account, safeCode, country, type, safeType);
    }

    /**
     * Sends the account's own code and the new safe account with its code in one PCUser call.
     */
    public static void bindSafeAccount(String json) {
        JSONObject data = JSON.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account");
        String code = ParseTypeUtils.getString(data, "code");
        int type = ParseTypeUtils.getInt(data, "type");
        String country = ParseTypeUtils.getString(data, "country", true);
        String safeAccount = ParseTypeUtils.getString(data, "safeAccount");
        String safeCode = ParseTypeUtils.getString(data, "safeCode");
        int safeType = ParseTypeUtils.getInt(data, "safeType");
        PCUser.getInstance().bindSafeAccount(account, code, country, type, safeAccount, safeCode, safeType);
    }

    /**
     * Takes proof for the current safe account (currSafeType, currSafeCode) and the new safe
     * account with its code. These are forwarded in an order that differs from the read order.
     */
    public static void bindSafeAccountByCurrent(String json) {
        JSONObject data = JSON.parseObject(json);

        String account = ParseTypeUtils.getString(data, "account");
        String currSafeCode = ParseTypeUtils.getString(data, "currSafeCode");
        int type = ParseTypeUtils.getInt(data, "type");
        int currSafeType = ParseTypeUtils.getInt(data, "currSafeType");
        String country = ParseTypeUtils.getString(data, "country", true);
        String safeAccount = ParseTypeUtils.getString(data, "safeAccount");
        String safeCode = ParseTypeUtils.getString(data, "safeCode");
        int safeType = ParseTypeUtils.getInt(data, "safeType");
        PCUser.getInstance().bindSafeAccountByCurrent(account, type, country, currSafeType, currSafeCode, safeAccount, safeCode, safeType);
    }

    public static void getSafeAccount(String json) {
        JSONObject data = JSON.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account");
        int type = ParseTypeUtils.getInt(data, "type");
        String country = ParseTypeUtils.getString(data, "country", true);
        PCUser.getInstance().getSafeAccount(account, country, type);
    }

    /**
     * Resetting needs the new password plus a safe code and its safeType for the account.
     */
    public static void resetSafePass(String json) {
        JSONObject data = JSON.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account");
        String password = ParseTypeUtils.getString(data, "password");
        int type = ParseTypeUtils.getInt(data, "type");
        String country = ParseTypeUtils.getString(data, "country", true);
        String safeCode = ParseTypeUtils.getString(data, "safeCode");
        int safeType = ParseTypeUtils.getInt(data, "safeType");
        PCUser.getInstance().resetSafePass(account, password, country, type, safeCode, safeType);
    }

    public static void migrateData(String json) {
        JSONObject data = JSON.parseObject(json);
        String account = ParseTypeUtils.getString(data, "account", true);
        String password = ParseTypeUtils.getString(data, "password", true);
        int lastLoginType = ParseTypeUtils.getInt(data, "lastLoginType", true);
        // lastLoginType is passed as the third argument to migrate, after account and password.
        PCUser.getInstance().migrate(account, password, lastLoginType);
    }

    public static void guestBindUi(String json) {
        JSONObject data = JSON.parseObject(json);
        String source = ParseTypeUtils.getString(data, "source");
        PCUser.getInstance().guestBindUi(source);
    }

    /**
     * Needs an activity. The dialog cannot be closed by tapping outside, and cancel is reported as
     * success "cancel" (cancel also dismisses the dialog, which then answers nothing more).
     */
    public static void networkDiagnosisUi(final String url, String json) {
        // Needs the DALREMEX activity, and without one replies an error.
        Activity ctx = DALREMEX.getInstance().getActivity();
        if (ctx == null) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError("context is null"));
            return;
        }
        NetworkDiagnosisDialog dlg = new NetworkDiagnosisDialog(ctx);
        // A one-element array, because the lambdas may only capture effectively final variables
        // yet must share this flag. Cancel sets it and replies "cancel", so the dismiss that
        // follows sends nothing. A dismiss without a cancel replies plain success.
        final boolean[] cancelled = {false};
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnDismissListener(di -> { if (!cancelled[0]) DALREMEX.getInstance().sendCB2Unity(url, Results.success()); });
        dlg.setOnCancelListener(di -> { cancelled[0] = true; DALREMEX.getInstance().sendCB2Unity(url, Results.success("cancel")); });
        dlg.show();
    }

/**
 * 用于设置登录界面UI信息;
 *
 * @param json {UiConfigEntity}
 */

    public static void setUiConfig(String json) {
        // The entity is stored without validation, and 0 is replied on the fixed ui/config route
        // right away.
        UiConfigEntity entity = JSON.parseObject(json, UiConfigEntity.class);
        DALREMEX.getInstance().setUiConfigEntity(entity);
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login/ui/config", new BaseResult(0, ""));
    }

    public static void realNameUi(String content) {
        String data = JSON.parseObject(content).getString("content");
        // Content longer than 44 characters is refused with -4 on the realname route, e.g. 45
        // characters fails while 44 passes. Null or empty content passes through to PCUser.
        if (!TextUtils.isEmpty(data) && data.length() > 44) {
            BaseResult result = new BaseResult();
            result.setRet(-4);
            result.setMsg("content size must less than 44");
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/realname/ui", result);
            return;
        }
        PCUser.getInstance().realNameUi(data);
    }

    public static void antiAddiction(String url) {
    }

    public static void onUserAgreement(String json) {
        // The agreed flag is forwarded to PCUser with no reply sent here.
        boolean agree = ParseTypeUtils.getBoolean(JSON.parseObject(json), "agreed", true);
        PCUser.getInstance().onUserAgreement(agree);
    }

    public static void logcat(String url, String arg) {
        // Falls back from the activity to the application, and replies an error only when neither
        // exists.
        ContextWrapper activity = DALREMEX.getInstance().getActivity();
        if (activity == null) {
            activity = DALREMEX.getInstance().getApplication();
        }
        if (activity == null) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError("context is null"));
            return;
        }
        LogcatUtils.init(activity);
        DALREMEX.getInstance().sendCB2Unity(url, Results.success());
    }

    /**
     * @param json {string[] typeList}
     */
    public static void feedbackUpload(String url, String json) {
        // Any failure, whether a missing class, an absent method or an error inside userFeedback,
        // replies -9 "not support" on the fixed reportUI route rather than on url. A missing
        // typeList is passed as null.
        try {
            JSONObject object = JSON.parseObject(json);
            JSONArray typeList = object.getJSONArray("typeList");
            Class<?> klass = Class.forName("com.beltador.feedback.FeedbackSDK");
            Method method = klass.getMethod("userFeedback", JSONArray.class);
            method.invoke(null, typeList);
        } catch (Exception e) {
            e.printStackTrace();
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/reportUI", new BaseResult(-9, "not support"));
        }
    }

    public static void feedbackV2(String url, String json) {
        // Same pattern as feedbackUpload, but the raw JSON is passed as one string and failures
        // reply on the v2 route.
        try {
            Class<?> klass = Class.forName("com.beltador.feedbackv2.FeedbackSDK");
            Method method = klass.getMethod("userFeedback", String.class);
            method.invoke(null, json);
        } catch (Exception e) {
            e.printStackTrace();
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/reportUI/v2", new BaseResult(-9, "not support"));
        }
    }

    public static void registerLocalPush(String json) {
        // The JSON maps onto NotificationEntity, and no reply is sent here.
        NotificationEntity notificationEntity = JSON.parseObject(json, NotificationEntity.class);
        NotificationHelper.addNotification(notificationEntity);
    }

    public static void cancelLocalPush(String json) {
        // removeIds is passed on as a single string. Success is replied without checking what was
        // cancelled.
        String removeIds = ParseTypeUtils.getString(JSON.parseObject(json), "removeIds");
        NotificationHelper.cancel(removeIds);
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/notification/removeWithIds", new BaseResult(0, ""));
    }

    public static void cancelAllLocalPush(String json) {
        NotificationHelper.cancelAll();
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/notification/removeAll", new BaseResult(0, ""));
    }

    public static void pushTag(String json) {
        // The tag list is read from the key "Tags", with a capital T.
        JSONObject data = JSON.parseObject(json);
        int bindType = ParseTypeUtils.getInt(data, "bindType");
        String Tags = ParseTypeUtils.getString(data, "Tags");
        PCPush.getInstance().pushTag(bindType, Tags);
    }

    public static void aihelpInit(String json) {
        // Pattern shared by the four helper-module handlers and faceVerify. A missing class
        // replies -9. Any other exception replies -1 with its cause's message, which for a failure
        // inside the invoked method is the error wrapped by InvocationTargetException.
        try {
            Class<?> klass = Class.forName("com.beltador.aihelp.AiHelpSDK");
            Method method = klass.getMethod("init", String.class);
            method.invoke(null, json);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassNotFoundException) {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/aiHelp/initAndStartMsgCountListener", new BaseResult(-9, "not support"));
            } else {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/aiHelp/initAndStartMsgCountListener", new BaseResult(-1, e.getCause().getMessage()));
            }
        }
    }

    public static void aihelpLanguage(String json) {
        try {
            // Only the language field is passed to setLanguage, not the whole JSON.
            String language = JSON.parseObject(json).getString("language");
            Class<?> klass = Class.forName("com.beltador.aihelp.AiHelpSDK");
            Method method = klass.getMethod("setLanguage", String.class);
            method.invoke(null, language);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassNotFoundException) {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/aiHelp/setLanguage", new BaseResult(-9, "not support"));
            } else {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/aiHelp/setLanguage", new BaseResult(-1, e.getCause().getMessage()));
            }
        }
    }

    public static void aiHelpOpen(String json) {
        try {
            Class<?> klass = Class.forName("com.beltador.aihelp.AiHelpSDK");
            Method method = klass.getMethod("aiHelp", String.class);
            method.invoke(null, json);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassNotFoundException) {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/aiHelp/openUI", new BaseResult(-9, "not support"));
            } else {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/aiHelp/openUI", new BaseResult(-1, e.getCause().getMessage()));
            }
        }
    }

    public static void aihelpUpdateInfo(String json) {
        try {
            Class<?> klass = Class.forName("com.beltador.aihelp.AiHelpSDK");
            Method method = klass.getMethod("updateUser", String.class);
            method.invoke(null, json);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassNotFoundException) {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/aiHelp/updateUserInfo", new BaseResult(-9, "not support"));
            } else {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/aiHelp/updateUserInfo", new BaseResult(-1, e.getCause().getMessage()));
            }
        }
    }

    public static void faceVerify(String json) {
        // The JSON is not read, since verify takes no arguments; failures reply on the faceverify
        // route.
        try {
            Class<?> klass = Class.forName("com.beltador.face.AliFace");
            Method method = klass.getMethod("verify");
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassNotFoundException) {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/youth/faceverify", new BaseResult(-9, "not support"));
            } else {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/youth/faceverify", new BaseResult(-1, e.getCause().getMessage()));
            }
        }
    }

    /**
     * 关于sdk的一些状态信息:
     * 应用首次安装时间戳与sdk版本.
     *
     * @param url
     */
    public static void sdkInfo(final String url) {
        // Resolves the first install time in three steps: the stored preference, then the cached
        // client config's time, then the package's firstInstallTime converted from milliseconds to
        // seconds, e.g. 5000 ms becomes 5. A missing package leaves it 0.
        long firstInstallTime = PCPrefer.getLong(PCPrefer.APP_FIRST_INSTALL, 0);
        if (firstInstallTime == 0) {
            ConfigResult config = PCPrefer.getClientConfig();
            if (config != null) {
                firstInstallTime = config.getTime();
            }
        }

        if (firstInstallTime == 0) {
            try {
                Application context = DALREMEX.getInstance().getApplication();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                firstInstallTime = packageInfo.firstInstallTime / 1000;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // A non-zero result is saved, so later calls stop at the first step.
        if (firstInstallTime != 0) {
            PCPrefer.setLong(PCPrefer.APP_FIRST_INSTALL, firstInstallTime);
        }
        String version = DALREMEX.version();
        // The reply carries installTimestamp and sdkVersion with ret 0. installTimestamp is 0 when
        // every source failed.
        DALREMEX.getInstance().sendCB2Unity(
                url,
                Results.toJson(0, "",
                        "installTimestamp",
                        firstInstallTime,
                        "sdkVersion", version
                )
        );
    }

    /**
     * String CODE into CurrencyDetail
     *
     * @param url         自定义路由
     * @param requestData data.get("code")
     */
    public static void currencyDetail(final String url, String requestData) {
        // Unknown codes, for which isCodeDefined is false, reply -1 naming the code, e.g.
        // "code:XYZ unknown". Known codes return the CurrencyDetail under data.
        String code = ParseTypeUtils.getString(JSON.parseObject(requestData), "code");
        if (!CurrencyUtil.isCodeDefined(code)) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(-1, "code:" + code + " unknown"));
            return;
        }
        CurrencyDetail detail = CurrencyUtil.getCurrencyDetail(code);
        DALREMEX.getInstance().sendCB2Unity(url, Results.toJson(0, "", "data", detail));
    }

    public static void appReview(final String url, String data) {
        // url and the raw data pass through unchanged to PCUser.
        PCUser.getInstance().innerAppReview(url, data);
    }

    /**
     * Replies on the fixed language route, not on url. An invalid type changes nothing.
     */
    public static void setLanguage(String url, String arg) {
        JSONObject jsonObject = JSON.parseObject(arg);
        int languageType = ParseTypeUtils.getInt(jsonObject, "languageType");
        if (!LanguageUtils.typeValid(languageType)) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/game/language", new BaseResult(-4, "languageType not support"));
            return;
        }
        LanguageUtils.setLanguage(DALREMEX.getInstance().getActivity(), languageType);
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/game/language", new BaseResult(0, ""));
    }


    public static void registerLoginInvalidListener(String url) {
    }

    public static void appInstall(String url, String json) {
        JSONObject data = JSON.parseObject(json);
        // Only type is read and forwarded to PCShare.appInstall.
        int type = ParseTypeUtils.getInt(data, "type");
        PCShare.getInstance().appInstall(type);
    }

    public static void uploadOss(String url, String arg) {
        // setDebug is optional: its failure is only printed, and upload still runs. Failures
        // loading the class or running upload are rethrown as RuntimeException, so nothing is
        // replied from here. When this runs inside router(), that catch replies -4.
        try {
            Class<?> klass = Class.forName("com.beltador.oss.OssRoute");
            try {
                Method setDebug = klass.getMethod("setDebug", boolean.class);
                setDebug.invoke(null, DALREMEX.getInstance().isDebugMode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Method upload = klass.getMethod("upload", String.class, String.class);
            upload.invoke(null, url, arg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public static void renewal(final String url, String arg) {
        JSONObject data = JSON.parseObject(arg);
        String refreshToken = ParseTypeUtils.getString(data, "refreshToken");
        // The refresh-token upgrade is subscribed on the io scheduler, and its result or error is
        // delivered on the main thread, then serialized onto url.
        Jwt.upgradeRefreshToken(refreshToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> DALREMEX.getInstance().sendCB2Unity(url, Results.toJson(result)),
                        e -> DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(e))
                );
    }

}
