/*
 * Central singleton that holds SDK-wide state: client id and key, the Application, the current
 * Activity, the server config, the last init result and the listener that receives results. Result
 * strings go through sendCB2Unity: RouterHelper and then PCShare may intercept them, otherwise
 * they are wrapped in a CallBackEntity, logged and handed to the InteractiveListener, and init
 * results are also reported to Qos. The init result depends on two calls, initCallback and
 * setSetUrl(true), and it is sent by whichever of them happens second. Config getters try a set
 * value first, then a ResUtils resource config entry, then a fixed default. Application lifecycle
 * calls are forwarded to an ApplicationLCListener, which onAttachBaseContext may create by
 * reflection from manifest meta-data.
 */
package com.beltador.gamelib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.Plugin.PCShare;
import com.beltador.gamelib.callback.AbsLCListener;
import com.beltador.gamelib.callback.ActivityLifecycleListener;
import com.beltador.gamelib.callback.ApplicationLCListener;
import com.beltador.gamelib.callback.InteractiveListener;
import com.beltador.gamelib.internal.OnFetchSdkConfigEventListener;
import com.beltador.gamelib.internal.SdkExecutors;
import com.beltador.gamelib.model.bean.RegionClient;
import com.beltador.gamelib.model.bean.ServerConfig;
import com.beltador.gamelib.model.bean.UiConfigEntity;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.model.bean.result.CallBackEntity;
import com.beltador.gamelib.model.bean.result.InitResult;
import com.beltador.gamelib.model.helper.UserHelper;
import com.beltador.gamelib.receiver.NetworkConnectionReceiver;
import com.beltador.gamelib.router.interceptor.DependsInitInterceptor;
import com.beltador.gamelib.sdk.Sdk;
import com.beltador.gamelib.ui.webview.NativeWebviewActivity;
import com.beltador.gamelib.utils.FetchSdkConfig;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.gamelib.utils.ResUtils;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.RouterHelper;
import com.beltador.gamelib.utils.tlog.TLogLazy;
import com.beltador.gamelib.utils.tlog.log.qos.Qos;
import com.beltador.gamelib.utils.tlog.provider.SubPlatIdProvider;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class DALREMEX {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private final static DALREMEX mInstance = new DALREMEX();
    /**
     * LinkedHashSet keeps listeners in registration order and ignores a second add of an equal
     * listener. It is not synchronized, so adds and removes should not race with each other.
     */
    private final Collection<ActivityLifecycleListener> mActivityLifeCycleListener = new LinkedHashSet<>();
    /**
     * Weak, so holding the Activity here does not keep it alive after it is destroyed, and
     * getActivity can return null once it has been collected.
     */
    private WeakReference<Activity>                     mActivityRef;
    /**
     * 0 means unset, and getAppId then reads U8_APPID instead. setRegion can overwrite a value
     * given through setClientId.
     */
    private int     mClientId;
    private String  mClientKey;
    private volatile Application    mApplication;
    private ApplicationLCListener   mApplicationLCListener;
    /**
     * Holds the result of the last initCallback. It is null before the first call and after
     * clearInitResult.
     */
    private volatile InitResult     mInitResult;
    private UiConfigEntity          mUiConfigEntity;
    private InteractiveListener     mListener;
    private volatile ServerConfig   mServerConfig;
    /**
     * While true, a new init result is sent at once. While false, it is stored until
     * setSetUrl(true) is called.
     */
    private volatile boolean        mIsSetUrl       = false;
    /**
     * Set to true only by InternalOnFetchClientConfigListener on FINISH, and no method here sets
     * it back to false.
     */
    private volatile boolean        initiallized;
    private          String mRegion;
    private String mTlogTestToken;
    private String mTlogTestBaseUrl  = "http://10.10.50.177:3001";
    /**
     * One shared aggregate listener, passed to every FetchSdkConfig.start call and extended
     * through addOnFetchConfigListener.
     */
    private final OnFetchSdkConfigEventListener listener = new OnFetchSdkConfigEventListener();


    private DALREMEX() {
    }

    public static DALREMEX getInstance() {
        return mInstance;
    }

    public static String version() {
        return BuildConfig.SDK_VERSION;
    }

    public void setClientId(int clientId) {
        this.mClientId = clientId;
    }

    public void setClientKey(String clientKey) {
        this.mClientKey = clientKey;
    }

    public void setActivity(Activity activity) {
        this.mActivityRef = new WeakReference<>(activity);
    }

    public boolean isInitialized() {
        return initiallized;
    }

    /**
     * 判断隐私协议是否是同意
     * 其内部与 {@link #isInitialized} 的行为是一致的
     */
    public boolean isAgreeUserPrivacyProtocol() {
        return isInitialized();
    }

    /**
     * 拉取 sdk 的配置, 该方法将会触发调用 {@link #initiallized}这个成员变量值变化
     * @see InternalOnFetchClientConfigListener
     */
    public void fetchServerConfig() {
        // Each call starts a fetch that reports to the same shared listener object, including any
        // listeners added before it.
        FetchSdkConfig.start(listener);
    }

    public void initCallback(int errorCode, String message) {
        // A null or empty message becomes "". The platform and sub-platform ids are filled from
        // getChannel and getSubPlatId when the result is built.
        mInitResult = new InitResult();
        mInitResult.setRet(errorCode);
        mInitResult.setMsg(TextUtils.isEmpty(message) ? "" : message);
        mInitResult.setPlatId(getChannel());
        mInitResult.setSubId(getSubPlatId());
        if (mIsSetUrl) sendCB2Unity("papersdk://api/game/init", JSON.toJSONString(mInitResult));
    }

    public void clearInitResult(){
        // The flag is cleared along with the result, so the next setSetUrl(true) counts as a
        // change from false to true and can send a later result.
        mIsSetUrl = false;
        mInitResult = null;
    }

    /**
     * get and set are synchronized, but getTlogUrl and getRetryTimes read the volatile field
     * directly without taking the lock.
     */
    public synchronized ServerConfig getServerConfig() {
        return mServerConfig;
    }

    public synchronized void setServerConfig(ServerConfig serverConfig) {
        this.mServerConfig = serverConfig;
    }

    /**
     * 收集日志的url
     */
    public String getTlogUrl() {
        // Uses the server config value first, then the TLOG_URL resource, then a built-in host,
        // and appends the path to it. For example, prefix P gives P followed by
        // "/v1/log/sendtlog".
        String tlogUrlPrefix = null;
        if (mServerConfig != null) {
            tlogUrlPrefix = mServerConfig.getSendTlogUrl();
        }
        if (TextUtils.isEmpty(tlogUrlPrefix)) {
            try {
                // A failed resource lookup is logged and treated like a missing value, so the
                // built-in host is used.
                tlogUrlPrefix = ResUtils.getStringConfig(getApplication(), "TLOG_URL");
            } catch (Exception e) {
                PGLog.w(e);
            }
        }
        if (TextUtils.isEmpty(tlogUrlPrefix)) {
            tlogUrlPrefix = "https://apm.sdk.example:12101";
        }
        return String.format("%s/v1/log/sendtlog", tlogUrlPrefix);
    }

    public String getTlogTestUrl() {
        // Both test endpoints are the current test base URL plus a fixed path. setTlogTestBaseUrl
        // changes both of them.
        return mTlogTestBaseUrl + "/find";
    }

    public String getTlogTestUrlPost() {
        return mTlogTestBaseUrl + "/data";
    }

    public void setTlogTestBaseUrl(String tlogTestBaseUrl) {
        mTlogTestBaseUrl = tlogTestBaseUrl;
    }

    public String getTlogTestToken() {
        return mTlogTestToken;
    }

    public void setTlogTestToken(String mTlogTestToken) {
        this.mTlogTestToken = mTlogTestToken;
    }

    public void setListener(InteractiveListener listener) {
        this.mListener = listener;
    }

    /**
     * not supported method
     */
    @Deprecated
    public List<AbsLCListener> getLifeCycleListener() {
        throw new UnsupportedOperationException("unsupported method");
    }

    /**not supported method*/
    @Deprecated
    public void addLifeCycleListener(AbsLCListener listener) {
        throw new UnsupportedOperationException("unsupported method");
    }

    public List<ActivityLifecycleListener> getActivityLifeCycleListener() {
        // Returns a copy, so callers can iterate over it while listeners add or remove themselves,
        // and changes to the copy do not reach the set.
        return new ArrayList<>(mActivityLifeCycleListener);
    }

    /**
     * 业务层模块通过这个监听 Activity 生命周期
     */
    public void addActivityLifeCycleListener(ActivityLifecycleListener listener) {
        mActivityLifeCycleListener.add(listener);
    }

    public void removeActivityLifeCycleListener(ActivityLifecycleListener listener) {
        mActivityLifeCycleListener.remove(listener);
    }

    public void setApplicationLCListener(ApplicationLCListener applicationLCListener) {
        this.mApplicationLCListener = applicationLCListener;
    }

    public void setSetUrl(boolean setUrl) {
        // A stored init result is sent when the flag turns on; while it stays on, initCallback
        // sends each new result itself.
        boolean send = setUrl && !mIsSetUrl;
        this.mIsSetUrl = setUrl;
        if (send && mInitResult != null) sendCB2Unity("papersdk://api/game/init", JSON.toJSONString(mInitResult));
    }

    public Activity getActivity() {
        // Null if setActivity was never called or if the Activity has been garbage-collected.
        return mActivityRef == null ? null : mActivityRef.get();
    }

    public Activity getContext() {
        return getActivity();
    }

    /**
     * 获取当前application
     *
     * @return Application 实例
     */
    public Application getApplication() {
        // Lazy fallback for when neither onApplicationCreate nor setApplication has run. If the
        // reflection fails, the result stays null and the lookup is tried again on the next call.
        if (mApplication == null) {
            mApplication = getCurrentApplication();
        }
        return mApplication;
    }

    // 通过反射 ActivityThread 获取当前 Application, 失败时返回 null
    private static Application getCurrentApplication() {
        Application application = null;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            // currentApplication is a static method of the framework's ActivityThread, so the
            // receiver passed to invoke is ignored. Any failure, including a missing method,
            // leaves the result null.
            Method method = clazz.getDeclaredMethod("currentApplication");
            application = (Application) method.invoke(clazz);
        } catch (Throwable e) {
            //ignore
        }
        return application;
    }

    public int getAppId() {
        // A client id of 0 counts as unset and falls back to the U8_APPID config value.
        return mClientId == 0 ? ResUtils.getIntConfig(getApplication(), "U8_APPID") : mClientId;
    }

    public String getAppKey() {
        // A null or empty key falls back to the U8_APPKEY config value.
        return TextUtils.isEmpty(mClientKey) ? ResUtils.getStringConfig(getApplication(), "U8_APPKEY") : mClientKey;
    }

    /**
     * 渠道号, 未配置时为 2
     */
    public String getChannel() {
        String u8Channel = ResUtils.getStringConfig(getApplication(), "U8_Channel");
        // Only a null config value falls back to "2", so the result is never null.
        return u8Channel == null ? "2" : u8Channel;
    }

    /**
     * int 格式的渠道号, 解析失败时为 2
     */
    public int getChannelInt() {
        try {
            // A non-numeric channel such as "abc", or an empty one, throws NumberFormatException
            // and gives 2.
            return Integer.parseInt(getChannel());
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    /**
     * 渠道版本号
     */
    public String getChannelVersion() {
        String channelVersion = ResUtils.getStringConfig(getApplication(), "CHANNEL_VERSION");
        return channelVersion == null ? "unknown" : channelVersion;
    }

    public long getEventId() {
        return TLogLazy.eventId.getValue();
    }

    public int getAccountType() {
        return UserHelper.getAccountType();
    }

    public boolean getOversea() {
        return ResUtils.getBooleanConfig(getApplication(), "U8_SDK_OVERSEA_CHANNEL"); // 国际渠道
    }

    public boolean isOfficial() {
        // True exactly when the channel string is "2", which includes the default used when no
        // channel is configured.
        return "2".equals(getChannel());
    }

    public String getSubPlatId() {
        return String.valueOf(getSubPlatId2());
    }

    public int getSubPlatId2() {
        return SubPlatIdProvider.getId();
    }

    /**
     * 重试次数跟着服务器走 连不上服务器走默认
     */
    public int getRetryTimes() {
        // A missing config or a count of 0 gives 20, and any other value is used as is. For
        // example, a server count of 5 gives 5 and a count of 0 gives 20.
        return mServerConfig == null || mServerConfig.getDeliver_retry_count() == 0 ?
                20 : mServerConfig.getDeliver_retry_count();
    }

    public UiConfigEntity getUiConfigEntity() {
        return mUiConfigEntity;
    }

    public void setUiConfigEntity(UiConfigEntity uiConfigEntity) {
        this.mUiConfigEntity = uiConfigEntity;
    }

    /**
     * @param url   目标链接
     * @param title 页面标题
     */
    public void openUrl(String url, String title) {
        Intent intent = new Intent();
        // Prefers the current Activity and falls back to the application context.
        Context context = getActivity();
        if (context == null) context = getApplication();
        intent.setClass(context, NativeWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no caller task to launch it into.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void sendCB2Unity(String url, BaseResult baseResult) {
        sendCB2Unity(url, JSON.toJSONString(baseResult));
    }

    public void sendCB2Unity(String url, String result) {
        CallBackEntity entity = new CallBackEntity();
        entity.setUrl(url);
        entity.setContent(result);
        // Interceptors run first. If RouterHelper intercepts, the entity is only logged. If
        // PCShare intercepts, the call returns without a log. In both cases neither the listener
        // nor Qos is reached.
        if (RouterHelper.intercept(url, result)) {
            PGLog.d(JSON.toJSONString(entity));
            return;
        }
        if (PCShare.getInstance().intercepted(url, result)) {
            return;
        }
        sendCB2Unity(JSON.toJSONString(entity));
        // After delivery, an init callback is parsed so its ret can be reported to Qos. If parsing
        // fails, baseResult stays null and is still passed to Results.getRet.
        if ("papersdk://api/game/init".equals(url)) {
            BaseResult baseResult = null;
            try {
                baseResult = JSON.parseObject(result, BaseResult.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            Qos.reportInitialized(Results.getRet(baseResult));
        }
    }

    public void sendCB2Unity(String result) {
        PGLog.d(result); // 打印回调数据
        // With no listener set, the result is only logged.
        if (mListener != null) mListener.onResult(result);
    }

    public boolean isDebugMode() {
        return isDebugMode(getApplication());
    }

    public boolean isDebugMode(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                // Reads the FLAG_DEBUGGABLE bit from the installed package's application flags.
                // Any lookup failure gives false.
                int flags = info.applicationInfo.flags;
                return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception exception) {
            PGLog.d(exception.getMessage());
        }
        return false;
    }


    public void onApplicationCreate(Application application) {
        // make sure first this.
        PcActivityManager.init(application);
        // The Application is stored before the listener's onCreate runs, so that callback can use
        // getApplication without falling back to reflection.
        this.mApplication = application;
        if (mApplicationLCListener != null) mApplicationLCListener.onCreate(application);
    }

    public void setApplication(Application application){
        this.mApplication = application;
    }

    public void onTerminate() {
        if (mApplicationLCListener != null) mApplicationLCListener.onTerminate();
    }

    public void onAttachBaseContext(Context base) {
        // onAttachBaseContext runs before onCreate. If the manifest names a proxy class that
        // loads, it replaces any listener set earlier. If it does not, the existing listener is
        // kept and still receives attachBaseContext.
        String proxyApplication = getProxyApplication(base);
        ApplicationLCListener lifecycleConfig = newApplicationInstance(proxyApplication);
        if (lifecycleConfig != null) setApplicationLCListener(lifecycleConfig);
        if (mApplicationLCListener != null) mApplicationLCListener.attachBaseContext(base);
    }

    private String getProxyApplication(Context base) {
        try {
            ApplicationInfo app = base.getPackageManager()
                    .getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = app != null ? app.metaData : null;
            if (app != null && metaData != null) {
                // No meta-data, or no such key, gives "", which newApplicationInstance treats as
                // having no proxy.
                if (metaData.containsKey("U8_APPLICATION_PROXY_NAME")) {
                    return metaData.getString("U8_APPLICATION_PROXY_NAME");
                }
            }
        } catch (Exception exception) {
            PGLog.d(exception.getMessage());
        }
        return "";
    }

    private ApplicationLCListener newApplicationInstance(String proxyApplication) {
        if (TextUtils.isEmpty(proxyApplication)) {
            return null;
        }
        // A leading dot is resolved against a fixed package, so ".Foo" becomes
        // "com.beltador.pcsdktp.Foo".
        String realApplicationClass = proxyApplication.startsWith(".") ? "com.beltador.pcsdktp" + proxyApplication : proxyApplication;
        try {
            Class<?> clazz = Class.forName(realApplicationClass);
            // The class needs an accessible no-argument constructor and must implement
            // ApplicationLCListener. Otherwise the exception, including a ClassCastException, is
            // logged and null is returned.
            return (ApplicationLCListener) clazz.newInstance();
        } catch (Exception exception) {
            PGLog.w(exception);
            return null;
        }
    }

    public String getAssembledRegion() {
        // Falls back to the channel string when no region has been set.
        return TextUtils.isEmpty(mRegion) ? getChannel() : mRegion;
    }

    public String getRegion() {
        return mRegion;
    }

    /**
     * Stores the region and, if it is non-empty, parses the region_client config as a JSON array
     * of RegionClient. The client id is taken from the first entry whose getR() equals the region.
     * For example, region "x" with entries whose getR() values are "y" and then "x" (with getC()
     * 7) sets mClientId to 7. If there is no match or the list is empty, mClientId is unchanged.
     */
    void setRegion(String region) {
        this.mRegion = region;
        if (TextUtils.isEmpty(region)) return;
        String region_client = ResUtils.getStringConfig(getApplication(), "region_client");
        List<RegionClient> regionClients = JSONObject.parseArray(region_client, RegionClient.class);
        if (regionClients == null || regionClients.isEmpty()) return;
        for (RegionClient client : regionClients) {
            if (mRegion.equals(client.getR())) {
                mClientId = client.getC();
                break;
            }
        }
    }

    /**
     * 注册网络连接状态回调
     * @see #unregisterNetworkConnectionCallback
     */
    public void registerNetworkConnectionCallback(NetworkConnectionReceiver.Callback callback){
        NetworkConnectionReceiver.registerCallbacks(callback);
    }

    /**
     * 取消注册网络连接状态回调
     * @see #registerNetworkConnectionCallback
     */
    public void unregisterNetworkConnectionCallback(NetworkConnectionReceiver.Callback callback){
        NetworkConnectionReceiver.unregisterCallbacks(callback);
    }

    /**
     * 添加拉取配置的监听, 同一类型的监听只添加一次
     */
    public void addOnFetchConfigListener(FetchSdkConfig.OnFetchListener listener){
        // Listeners are deduplicated by class, not by instance, so a second listener of an already
        // added class is ignored even if it is a different object.
        if (this.listener.contains(listener.getClass())) return;
        this.listener.add(listener);
    }

    /**
     * 当前SDK是否初始化成功
     */
    public static boolean isInitSuccess(){
        return DependsInitInterceptor.isInitSuccess();
    }

    /**
     * sdk时间
     */
    public static long getSdkTimeMillis(){
        return Sdk.getSdkTimeMillis();
    }

    /**
     * sdk 线程池执行
     */
    public static void execute(Runnable runnable){
        // Runs the task on the SDK's shared default executor, not on the calling thread.
        SdkExecutors.getDefaultExecutorService().execute(runnable);
    }


    public static class InternalOnFetchClientConfigListener implements FetchSdkConfig.OnFetchListener {

        @Override
        public void onEvent(FetchSdkConfig.Status status, Object o) {
            // Only FINISH sets the flag, and other statuses leave it as it is. Because the field
            // is volatile, a write from the callback thread is seen by isInitialized on other
            // threads.
            if (status == FetchSdkConfig.Status.FINISH) DALREMEX.getInstance().initiallized = true;
        }
    }
}
