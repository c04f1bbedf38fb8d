/*
 * Base for ad analytics implementations: startup records the context and startup parameters, then
 * hands control to the subclass through onAppStartup.
 */
package com.dalmeto.ad.analytics.common.api.protocol;

import android.content.Context;

import com.dalmeto.ad.analytics.common.api.StartupParams;

import java.util.Collections;
import java.util.Map;

/**
 * 实现了 IAdAnalytics 接口的抽象基类
 */
public abstract class AbstractAdAnalytics implements IAdAnalytics {

    private Context mContext;
    private StartupParams mStartupParams;

    @Override
    public final void startup(Context context, StartupParams params) {
        mContext = context;
        mStartupParams = params;

        // Runs after both fields are set, so onAppStartup can read them through the getters;
        // before startup they return null.
        onAppStartup();
    }

    protected Context getContext() {
        return mContext;
    }

    protected StartupParams getStartupParams() {
        return mStartupParams;
    }

    protected abstract void onAppStartup();

    @Override
    public Map<String, Object> getExtraMap() {
        return Collections.emptyMap();
    }
}
