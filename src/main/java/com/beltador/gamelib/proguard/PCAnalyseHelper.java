/*
 * Sends analytics log lines and forwards plugin events through one static thread pool, and reports
 * router events through TLogReport's cache. Each send method hands sendTlog a LogGetter lambda, so
 * the log string is built on a pool thread rather than the caller's. sendTlog does nothing while
 * the tlog URL is empty. Callers reach the methods through one eagerly created instance.
 */
package com.beltador.gamelib.proguard;

import android.content.Context;
import android.text.TextUtils;

import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.base.IAnalytics;
import com.beltador.gamelib.model.api.TlogApi;
import com.beltador.gamelib.model.bean.ChargeEntity;
import com.beltador.gamelib.model.bean.OrderInfo;
import com.beltador.gamelib.model.bean.PayData;
import com.beltador.gamelib.model.helper.TLogHelper;
import com.beltador.gamelib.utils.tlog.cache.TLogType;
import com.beltador.gamelib.utils.tlog.helper.LogTestHelper;
import com.beltador.gamelib.utils.tlog.TLogReport;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * With core size 0 and an unbounded queue, submitted tasks are queued and run in order by a single
 * worker that ends after 5 idle minutes.
 */
public class PCAnalyseHelper {

    /**
     * 发送tlog 用这个
     */
    private static final Executor executor = new ThreadPoolExecutor(0, 5, 5, TimeUnit.MINUTES,
        new LinkedBlockingQueue<Runnable>());


    private static void sendTlog(LogGetter logGetter) {
        // Checked on the caller's thread; the URL is read again when the task runs.
        if (TextUtils.isEmpty(DALREMEX.getInstance().getTlogUrl())) {
            return;
        }
        // getLog is called twice inside the task, once for the send and once for the test log, so
        // the TLogHelper builder runs twice.
        executor.execute(() -> {
            RetrofitClient.create(TlogApi.class).sendTlog(DALREMEX.getInstance().getTlogUrl(),
                logGetter.getLog()).subscribe(RxCallback.notCare());
            LogTestHelper.sendTestLogGet(logGetter.getLog());
        });
    }


    private final static PCAnalyseHelper instance = new PCAnalyseHelper();

    public static PCAnalyseHelper getInstance() {
        return instance;
    }

    /**
     * Runs on the same pool as the tlog sends, so plugin calls are ordered with them and never
     * block the caller.
     */
    public void trackEvent(IAnalytics plugin, String category, String action, int value) {

        executor.execute(() -> {
            plugin.trackEvent(category, action, value);
        });
    }

    public void sendOpenGameTLog(Context context) {
        sendTlog(() -> TLogHelper.getSessionString(context, 1));

    }

    public void sendChargeTLog(ChargeEntity entity, int result, int isRestore) {
        // A null entity sends nothing.
        if (entity == null) {
            return;
        }
        sendTlog(() -> TLogHelper.getChargeString(DALREMEX.getInstance().getApplication(), entity,
            result, isRestore));
    }

    /**
     * Builds a minimal entity carrying only the order id and an empty PayData, for when no full
     * charge record is at hand.
     */
    public void sendChargeTLog(String transactionId, int result, int isRestore) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(transactionId);
        ChargeEntity entity = new ChargeEntity();
        entity.setOrderInfo(orderInfo);
        entity.setPaydata(new PayData());
        sendChargeTLog(entity, result, isRestore);
    }

    public void sendLoginTLog(Map<String, Object> params) {
        sendTlog(() -> TLogHelper.getLoginLog(params));
    }

    public void sendLoginUITLog(Map<String, Object> params) {
        sendTlog(() -> TLogHelper.getPaperLoginUILog(params));
    }

    public void sendRouterTLog(Map<String, Object> params) {
        sendTlog(() -> TLogHelper.getPaperRouterLog(params));
    }

    /**
     * Defers building a log string until the pool thread runs it.
     */
    interface LogGetter {
        String getLog();
    }

    public void routerReport(String event, String eventResult, String extra,
                             int requestError, int requestPlatform) {
        // An empty router name is used when none is given.
        routerReport("", event, eventResult, extra, requestError, requestPlatform);
    }

    public void routerReport(String routerName, String event, String eventResult, String extra,
                             int requestError, int requestPlatform) {
        // The cast picks the String overload; a bare null would match both the Long and String
        // versions.
        routerReport(routerName, event, eventResult, extra, requestError, requestPlatform, (String) null);
    }

    public void registerReport(String routerName, String eventResult, String extra,
                             int requestError, int requestPlatform, Long oid) {
        routerReport(routerName, "Regitser", eventResult, extra, requestError, requestPlatform, oid);
    }

    public void routerReport(String routerName, String event, String eventResult, String extra,
                             int requestError, int requestPlatform, Long oid) {
        // Example: oid 42L becomes "42"; null stays null.
        routerReport(routerName, event, eventResult, extra, requestError, requestPlatform, oid == null ? null : oid.toString());
    }

    public void routerReport(String routerName, String event, String eventResult, String extra,
                             int requestError, int requestPlatform, String oid) {
        // event goes to eventValue7, eventResult to eventResult, requestError to
        // eventValue1, requestPlatform to eventValue2 and oid to openId. Sent through TLog's
        // cache, not sendTlog, so there is no URL check and no shared executor.
        TLogReport.newBuilder("SDKRouterEvent")
                .setParameter("eventValue7", event)
                .setParameter("routerName", routerName)
                .setParameter("eventResult", eventResult)
                .setParameter("extra", extra)
                .setParameter("eventValue1", requestError)
                .setParameter("eventValue2", requestPlatform)
                .setParameter("openId", oid)
                .cache(true)
                .setCacheType(TLogType.SdkRouterEvent)
                .create().reportTLog();
    }
}
