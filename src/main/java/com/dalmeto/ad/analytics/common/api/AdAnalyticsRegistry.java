/*
 * Holds a fixed table from short keys to fully qualified class names of analytics plugins, filled
 * once in a static initializer; PaperAdAnalytics reads the class names and loads each one by
 * reflection.
 */
package com.dalmeto.ad.analytics.common.api;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AdAnalyticsRegistry {

    private static final Map<String, String> sRegistry  = new HashMap<>();

    static {
        sRegistry.put("paper", "com.dalmeto.ad.analytics.paper.PaperAnalytics");
        sRegistry.put("douyin", "com.dalmeto.ad.analytics.douyin.DouyinAnalytics");
        sRegistry.put("applog", "com.dalmeto.ad.analytics.applog.AppLogAnalytics");
        sRegistry.put("appsflyer", "com.dalmeto.ad.analytics.appsflyer.AppsFlyerAnalytics");
        sRegistry.put("facebook", "com.dalmeto.ad.analytics.facebook.FacebookAnalytics");
        sRegistry.put("firebase", "com.dalmeto.ad.analytics.firebase.FirebaseAnalytics");
        sRegistry.put("tencent", "com.dalmeto.ad.analytics.tencent.TencentAnalytics");
        sRegistry.put("baidu", "com.dalmeto.ad.analytics.baidu.BaiduAnalytics");
    }


    /**
     * Returns the map's values view, whose order HashMap does not define, so plugin load order is
     * not the insertion order.
     */
    public static Collection<String> getPlugins() {
        return sRegistry.values();
    }
}
