/*
 * Singleton front for the analytics plugin that the plugin factory returns for id 5, plus a set of
 * report calls that pass straight to the shared PCAnalyseHelper. Lifecycle and event calls reach
 * the plugin only when it exists, checked through checkNotNull, while the TLog and router report
 * methods never touch the plugin and always delegate to the helper. The plugin is looked up once,
 * when getInstance first builds the instance, so a plugin absent at that moment stays absent for
 * the life of the instance.
 */
package com.beltador.gamelib.Plugin;

import android.content.Context;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.Plugin.base.IAnalytics;
import com.beltador.gamelib.Plugin.base.ICallback;
import com.beltador.gamelib.model.bean.ChargeEntity;
import com.beltador.gamelib.proguard.PCAnalyseHelper;

import java.util.Map;

public class PCAnalyse implements PluginHolder {

    /**
     * Set only inside getInstance on first creation; null means every plugin-backed call is
     * skipped.
     */
    private IAnalytics mAnalytics;
    private static PCAnalyse mInstance;
    private static final PCAnalyseHelper helper = PCAnalyseHelper.getInstance();

    /**
     * Logs at debug level when the plugin is absent so skipped calls leave a trace, then reports
     * whether it can be used.
     */
    private boolean checkNotNull() {
        if (mAnalytics == null) {
            PGLog.d("analyse plugin is null");
        }
        return mAnalytics != null;
    }

    public static PCAnalyse getInstance() {
        if (mInstance == null) {
            mInstance = new PCAnalyse();
            mInstance.mAnalytics = (IAnalytics) PluginFactory.getInstance().getPlugin(5);

        }
        return mInstance;
    }

    @Override
    public void init() {
        if (checkNotNull()) {
            mAnalytics.init();
        }
        PGLog.e("mAnalytics=null");
    }

    public void onApplicationCreate(Context context) {
        if (checkNotNull()) {
            mAnalytics.onApplicationCreate(context);
        }
        PGLog.e("mAnalytics=null");
    }

    /**
     * When no plugin exists, a non-null callback still gets callback(null), so a caller waiting on
     * the activation result is not left hanging.
     */
    public void onActiveEvent(ICallback callback) {
        if (checkNotNull()) {
            mAnalytics.onActiveEvent(callback);
        } else if (callback != null) {
            callback.callback(null);
        }
        PGLog.e("mAnalytics=null");
    }

    /**
     * Without a plugin the event is dropped with no callback; the helper receives the plugin
     * itself to dispatch to.
     */
    public void trackEvent(String action, String params, int type) {
        if (checkNotNull()) {
            helper.trackEvent(mAnalytics, action, params, type);
        }
    }

    public void sendOpenGameTLog(Context context) {
        helper.sendOpenGameTLog(context);
    }

    public void sendChargeTLog(ChargeEntity chargeObj, int op_type, int result) {
        helper.sendChargeTLog(chargeObj, op_type, result);
    }

    public void sendChargeTLog(String orderId, int op_type, int result) {
        helper.sendChargeTLog(orderId, op_type, result);
    }

    public void sendLoginTLog(Map<String, Object> param) {
        helper.sendLoginTLog(param);
    }

    public void sendLoginUITLog(Map<String, Object> param) {
        helper.sendLoginUITLog(param);
    }

    public void sendRouterTLog(Map<String, Object> param) {
        helper.sendRouterTLog(param);
    }

    public void routerReport(String router, String interfaceName, String action, int params, int result) {
        helper.routerReport(router, interfaceName, action, params, result);
    }

    public void routerReport(String router, String interfaceName, String action, String event, int params, int result) {
        helper.routerReport(router, interfaceName, action, event, params, result);
    }

    /**
     * Maps onto the seven-argument helper routerReport with event first and the fixed label
     * "Regitser" second, shifting router and interfaceName one place right.
     */
    public void registerReport(String event, String router, String interfaceName, int params, int result, Long byteSize) {
        helper.routerReport(event, "Regitser", router, interfaceName, params, result, byteSize);
    }
}
