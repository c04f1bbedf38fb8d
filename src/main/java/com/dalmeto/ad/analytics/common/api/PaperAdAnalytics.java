/*
 * Loads the registered analytics plugins by reflection on the first startup call, then fans init,
 * track and extra-field requests out to each of them. Initialization is asynchronous: each plugin
 * reports back through this object's onComplete, which merges its extras. Once the number of
 * reports reaches the loaded plugin count, onComplete hands the merged map to the caller's
 * callback. startup must run before initialize, track or getExtraMap have any effect, since the
 * plugin list stays empty until then.
 */
package com.dalmeto.ad.analytics.common.api;

import android.content.Context;

import com.dalmeto.ad.analytics.common.api.protocol.IAdAnalytics;
import com.dalmeto.ad.analytics.common.core.util.AnalyticsLog;
import com.dalmeto.ad.analytics.common.core.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paper广告统计
 */
public class PaperAdAnalytics implements InitCallback {

    private List<IAdAnalytics> mAdAnalyticsList;                // 统计插件列表
    private AtomicBoolean mIsStartup;                           // 是否已经启动
    private InitCallback mInitCallback;                         // 初始化回调
    /**
     * Set once in findAdAnalyticsPlugin; onComplete compares the running report count against it.
     */
    private int mPluginCount;                                   // 统计注册的插件总数
    private AtomicInteger mInitializedCount;                    // 已初始化的插件数
    /**
     * Extras merged from every plugin's init report, handed to the caller's callback once all
     * plugins have reported.
     */
    private Map<String, Object> mSuccessExtMap;

    /**
     * Holder class: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class Singleton {
        private static PaperAdAnalytics INSTANCE = new PaperAdAnalytics();
    }

    private PaperAdAnalytics() {
        mAdAnalyticsList = new ArrayList<>();
        mIsStartup = new AtomicBoolean(false);
        mInitializedCount = new AtomicInteger(0);
        mSuccessExtMap = new HashMap<>();
    }

    public static PaperAdAnalytics getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 启动广告统计 Paper接入的所有广告
     *
     * @param context application
     * @param params 参数
     */
    public void startup(Context context, StartupParams params) {
        // compareAndSet lets only the first caller load and start plugins; later calls, even with
        // other params, do nothing.
        if (mIsStartup.compareAndSet(false, true)) {
            findAdAnalyticsPlugin();
            for (IAdAnalytics adAnalytics : mAdAnalyticsList) {
                adAnalytics.startup(context, params);
            }
        }
    }

    /**
     * 初始化所有接入的广告
     *
     * @param initCallback 初始化回调
     */
    public void initialize(InitCallback initCallback) {
        // Plugins exist only after startup. If this is called earlier, the list is empty and the
        // callback never fires. After a startup that found no plugin, it fires at once.
        this.mInitCallback = initCallback;
        if (mIsStartup.get() && mPluginCount == 0 && initCallback != null) {
            initCallback.onComplete(mSuccessExtMap);
        }
        // Each plugin gets this object, not the caller's callback, so completions are counted in
        // onComplete.
        for (IAdAnalytics adAnalytics : mAdAnalyticsList) {
            adAnalytics.init(this);
        }
    }

    /**
     * 所有已接入的广告 发送事件name
     *
     * @param pageId    页面id
     * @param eventName 事件name
     * @param eventId   事件Id
     */
    public void track(int pageId, String eventName, String eventId) {
        for (IAdAnalytics adAnalytics : mAdAnalyticsList) {
            adAnalytics.track(pageId, eventName, eventId);
        }
    }

    /**
     * 扩展字段
     *
     * @return 合并后的扩展字段
     */
    public Map<String, Object> getExtraMap() {
        Map<String, Object> extraMap = new HashMap<>();
        // Plugins are merged in list order, so a key present in several plugins takes the value of
        // the last one.
        for (IAdAnalytics adAnalytics : mAdAnalyticsList) {
            Map<String, Object> optionalExtra = adAnalytics.getExtraMap();
            if (!AnalyticsUtils.isEmpty(optionalExtra)) {
                extraMap.putAll(optionalExtra);
            }
        }

        return extraMap;
    }

    /**
     * 查找所有已接入的广告
     */
    private void findAdAnalyticsPlugin() {
        Collection<String> pluginClasses = AdAnalyticsRegistry.getPlugins();
        if (!pluginClasses.isEmpty()) {
            for (String pluginClassName : pluginClasses) {
                Object pluginInstance;
                try {
                    // Classes that are absent, lack a public no-arg constructor or fail to
                    // construct throw, and are logged and skipped; an instance not implementing
                    // IAdAnalytics is dropped without a log.
                    pluginInstance = Class.forName(pluginClassName).newInstance();
                    if (pluginInstance instanceof IAdAnalytics) {
                        AnalyticsLog.d("AdAnalytics instance = " + pluginInstance);
                        mAdAnalyticsList.add((IAdAnalytics) pluginInstance);
                    }
                } catch (Exception e) {
                    AnalyticsLog.e("AdAnalytics :" + pluginClassName + " not found");
                }
            }
        }
        // Counts only loaded plugins, so with 8 registered names and 3 present, onComplete waits
        // for 3 reports.
        mPluginCount = mAdAnalyticsList.size();
    }

    /**
     * 初始化回调
     *
     * @param extras 扩展数据
     */
    @Override
    public void onComplete(Map<String, Object> extras) {
        if (!AnalyticsUtils.isEmpty(extras)) {
            mSuccessExtMap.putAll(extras);
        }

        // With 3 plugins, reports 1 and 2 only merge extras; the third report fires mInitCallback
        // with the merged map.
        if (mInitializedCount.incrementAndGet() == mPluginCount) {
            if (mInitCallback != null) {
                mInitCallback.onComplete(mSuccessExtMap);
            }
        }
    }
}
