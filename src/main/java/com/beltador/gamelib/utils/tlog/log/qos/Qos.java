/*
 * Most entry points take a router string plus a JSON request and answer on that router through
 * DALREMEX.sendCB2Unity. sendLog parses the request on a new proxied thread and posts the raw
 * "parameters" text straight to the tlog URL through Retrofit on qosExecutor, caching it in the
 * QOS group on failure. joinLog, joinJson and internal instead build a TLogReport and let
 * reportTLog send it. joinJson first rejects duplicate or reserved keys, and internal routes by
 * the "format" field. Only sendLog and joinLog check the server's disable switch.
 */
package com.beltador.gamelib.utils.tlog.log.qos;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.exception.IException;
import com.beltador.gamelib.exception.SdkException;
import com.beltador.gamelib.model.api.TlogApi;
import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.model.bean.Result;
import com.beltador.gamelib.model.bean.ServerConfig;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.tlog.ActiveEvent;
import com.beltador.gamelib.utils.tlog.TLogJson;
import com.beltador.gamelib.utils.tlog.TLogReport;
import com.beltador.gamelib.utils.tlog.TLogReportQueue;
import com.beltador.gamelib.utils.tlog.TLogThreadFactory;
import com.beltador.gamelib.utils.tlog.TLogUtil;
import com.beltador.gamelib.utils.tlog.cache.CacheLog;
import com.beltador.gamelib.utils.tlog.cache.TLogGroup;
import com.beltador.gamelib.utils.tlog.cache.TLogType;
import com.beltador.gamelib.utils.tlog.log.TLogDeviceInfo;
import com.beltador.gamelib.utils.tlog.log.TLogJsonCommon;
import com.beltador.gamelib.utils.tlog.log.impl.TlogIgnoreCaseJsonGenerator;
import com.beltador.gamelib.utils.tlog.secure.TlogEncrypt;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Qos {

    private static final String KEY_NAME = "name";
    private static final String KEY_PARAMETERS = "parameters";

    /**
     * At most two threads run. The queue is unbounded, so extra tasks wait in it instead of
     * starting more threads. Only postDirect's Retrofit call is subscribed on this pool.
     */
    private static final ThreadPoolExecutor qosExecutor = new ThreadPoolExecutor(2, 2, 20, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new TLogThreadFactory("QOS"));

    static {
        // Lets even the two core threads exit after 20 idle seconds, so the pool holds no threads
        // between bursts.
        qosExecutor.allowCoreThreadTimeOut(true);
    }

    public static void init(Context context) {
        // Only forwards the context to TLogUtil.
        TLogUtil.init(context);
    }

    /**
     * The whole params JSON is parsed on a background thread and only its "parameters" string is
     * sent. A parse failure is caught by the RunnableHandler proxy and reported to router.
     */
    public static void sendLog(final String router, final String params) {
        // The switch is checked on the caller's thread, so a disabled SDK answers at once with an
        // error and starts no thread.
        if (disableSendTlog()) {
            DALREMEX.getInstance().sendCB2Unity(router, Results.defaultError("disable send tlog"));
            return;
        }

        post(router, new Runnable() {
            public void run() {
                // A request that is not a JSON object fails this cast with a ClassCastException,
                // which the proxy turns into an error callback. A missing "parameters" key gives a
                // null qosLog, which is still passed on to postDirect.
                JSONObject paramsObj = (JSONObject) JSON.parse(params);
                String qosLog = paramsObj.getString(KEY_PARAMETERS);

                Qos.postDirect(qosLog, router);
            }
        });
    }

    public static void joinLog(String router, String params) {
        if (disableSendTlog()) {
            DALREMEX.getInstance().sendCB2Unity(router, Results.defaultError("disable send tlog"));
            return;
        }

        // Unlike sendLog, this parse runs on the caller's thread with no catch, so a malformed
        // request throws to the caller instead of being answered on the router.
        JSONObject obj = (JSONObject) JSON.parse(params);
        String partEvent = obj.getString(KEY_NAME);

        Object parameters = obj.get(KEY_PARAMETERS);
        JSONObject paramsObj = null;
        // "parameters" may arrive as JSON-encoded text or as a nested object. Any other type, or a
        // missing key, leaves paramsObj null, and null is passed to the builder as it is.
        if (parameters instanceof String) {
            paramsObj = JSON.parseObject((String) parameters);
        } else if (parameters instanceof JSONObject) {
            paramsObj = (JSONObject) parameters;
        }

        TLogReport.Builder builder = new TLogReport.Builder(partEvent)
                .cache(true)
                .setCacheType(TLogGroup.QOS)
                .setParameter(paramsObj)
                .setReportCallback(new TlogRouterCallback(router));
        // Both branches end in the same reportTLog call. Only "SDKRouterEventCustom" first gets
        // TlogEncrypt's log converter and request header.
        if ("SDKRouterEventCustom".equals(partEvent)) {
            builder.setLogConverter(TlogEncrypt.getLogConverter());
            builder.addHeader(TlogEncrypt.getRequestHeader());
            builder.create().reportTLog();
        } else {
            builder.create().reportTLog();
        }
    }

    /**
     * JSON path with validation. Keys must be unique ignoring case, and none may collide with a
     * common field name. Every rejection is reported to router and nothing is sent.
     */
    public static void joinJson(final String router, final String params) {
        QosJoinParams joinParams = JSON.parseObject(params, QosJoinParams.class);
        final String partEvent = joinParams.getName();

        joinParams.setFormat("json");
        if (!"json".equals(joinParams.getFormat())) {
            DALREMEX.getInstance().sendCB2Unity(router,
                    Results.defaultError("format must specified with \"json\", current: \"" + joinParams.getFormat() + "\""));
            return;
        }

        // Parsing the text form with OrderedField, and falling back to an ordered JSONObject(true)
        // when empty, keep the caller's key order through the checks below.
        JSONObject paramsObj = null;
        Object parameters = joinParams.getParameters();
        if (parameters instanceof String) {
            paramsObj = JSON.parseObject((String) parameters, Feature.OrderedField);
        } else if (parameters instanceof JSONObject) {
            paramsObj = (JSONObject) parameters;
        }

        if (paramsObj == null) {
            paramsObj = new JSONObject(true);
        }

        // 检查传值的字段是否有重复（忽略大小写），有则回调重复字段错误
        Map<String, ArrayList<String>> multi = new LinkedHashMap<>();
        // Keys are grouped by their lower-case form in first-seen order. For example,
        // {"Level":1,"score":2,"level":3} gives level -> [Level, level] and score -> [score].
        for (String key : paramsObj.keySet()) {
            String keyLowerCase = key.toLowerCase();
            ArrayList<String> group = multi.get(keyLowerCase);
            if (group == null) {
                group = new ArrayList<>();
                multi.put(keyLowerCase, group);
            }
            group.add(key);
        }

        // Only the first group with more than one spelling is reported, as "duplicate fields
        // [Level, level] in parameters". The method then returns before any report is built.
        for (Map.Entry<String, ArrayList<String>> item : multi.entrySet()) {
            if (item.getValue().size() > 1) {
                DALREMEX.getInstance().sendCB2Unity(router,
                        Results.defaultError("duplicate fields " + item.getValue() + " in parameters"));
                return;
            }
        }

        TLogJson.TlogReportOnce callback = new TLogJson.TlogReportOnce(router);
        TLogReport tlogReport = new TLogReport.Builder(partEvent)
                .cache(true)
                .setCacheType(new TLogJson.TlogQosCacheType(joinParams, router))
                .setParameter(paramsObj)
                .setTlogGenerator(new TLogJson.TlogGenerator())
                .setReportQueue(TLogReportQueue.getInstance())
                .setReportPolicy(new TLogJson.TlogReportPolicy(joinParams))
                .setReportCallback(callback)
                .create();

        // Going by the error text, a built report that is not a TLogJsonCommon means partEvent
        // names a table the SDK defines itself, and such a request is refused.
        if (!(tlogReport instanceof TLogJsonCommon)) {
            String msg = String.format("table \"%s\" already defined in SDK, report reject", partEvent);
            DALREMEX.getInstance().sendCB2Unity(router, Results.defaultError(msg));
            return;
        }

        // 检查传值的字段是否与固定字段重复
        Collection<Field> fields = TLogJson.getAnnotatedFields(tlogReport);
        // Reserved names come from the built report's own annotated fields, lower-cased, so
        // "DeviceID" or "network" in parameters is refused just as "deviceID" or "Network" would
        // be.
        Collection<String> fieldNames = new LinkedHashSet<>();
        for (Field f : fields) {
            fieldNames.add(f.getName().toLowerCase());
        }

        // Checking stops at the first colliding key in parameter order. reportTLog runs only after
        // every check has passed, so a rejected request sends nothing.
        for (String key : paramsObj.keySet()) {
            if (fieldNames.contains(key.toLowerCase())) {
                String msg = String.format("parameters contains key \"%s\", already defined in common fields.", key);
                DALREMEX.getInstance().sendCB2Unity(router, Results.defaultError(msg));
                return;
            }
        }

        tlogReport.reportTLog();
    }

    /**
     * 根据 format 决定走 csv 或 json 执行路径
     */
    public static void internal(final String router, final String param) {
        // The request is parsed here even on the csv route, and joinLog then parses the same raw
        // text again.
        QosJoinParams joinParams = JSON.parseObject(param, QosJoinParams.class);
        String partEvent = joinParams.getName();
        String format = joinParams.getFormat();

        if ("csv".equals(format)) {
            joinLog(router, param);
        } else if ("json".equals(format)) {
            JSONObject paramsObj = null;
            Object parameters = joinParams.getParameters();
            if (parameters instanceof String) {
                paramsObj = JSON.parseObject((String) parameters, Feature.OrderedField);
            } else if (parameters instanceof JSONObject) {
                paramsObj = (JSONObject) parameters;
            }

            if (paramsObj == null) {
                paramsObj = new JSONObject(true);
            }

            // This json route skips joinJson's duplicate and reserved-key checks and the disable
            // switch. It uses TlogIgnoreCaseJsonGenerator in place of TLogJson.TlogGenerator, and
            // setPartEvent passes on the request's own part event alongside the name.
            new TLogReport.Builder(partEvent)
                    .setPartEvent(joinParams.getPartEvent())
                    .cache(true)
                    .setCacheType(new TLogJson.TlogQosCacheType(joinParams, router))
                    .setParameter(paramsObj)
                    .setTlogGenerator(new TlogIgnoreCaseJsonGenerator())
                    .setReportQueue(TLogReportQueue.getInstance())
                    .setReportPolicy(new TLogJson.TlogReportPolicy(joinParams))
                    .setReportCallback(new TLogJson.TlogReportOnce(router))
                    .create()
                    .reportTLog();
        } else {
            // Any other value, a missing format included, is answered with code -16 and text such
            // as "format: null".
            DALREMEX.getInstance().sendCB2Unity(router, Results.defaultError(-16, "format: " + format));
        }
    }

    public static void deviceLog() {
        // The same router literal is used for posting and for both answers, so every outcome lands
        // on that one callback.
        post("papersdk://api/tlog/getdeviceinfo", new Runnable() {
            public void run() {
                try {
                    // SortField sorts the keys. Any Throwable, including one from TLogDeviceInfo,
                    // is caught here and answered as an error, so the proxy's handler never sees
                    // it.
                    String localParams = TLogDeviceInfo.getLocalParams().toString(SerializerFeature.SortField);
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/tlog/getdeviceinfo", localParams);
                } catch (Throwable e) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/tlog/getdeviceinfo", Results.defaultError(e));
                }
            }
        });
    }

    private static void post(String router, Runnable runnable) {
        // Each task runs on its own new thread, wrapped so that exceptions are caught and turned
        // into a callback on router.
        Runnable r = RunnableHandler.proxy(router, runnable);
        new Thread(r).start();
    }

    private static boolean disableSendTlog() {
        ServerConfig config = DALREMEX.getInstance().getServerConfig();
        // A missing server config counts as sending enabled.
        return (config != null) && config.disableQosTlog();
    }

    private static void postDirect(String qosLog, final String router) {
        // Without a configured URL the log is cached in the QOS group, the caller gets an error,
        // and nothing is sent.
        if (TextUtils.isEmpty(DALREMEX.getInstance().getTlogUrl())) {
            TLogReport.cache(TLogGroup.QOS, new CacheLog(router, qosLog));
            DALREMEX.getInstance().sendCB2Unity(router, Results.defaultError("tlog url not config!"));
            return;
        }

        // subscribeOn moves the request onto qosExecutor. Each outcome below answers on router.
        RetrofitClient.create(TlogApi.class)
                .sendTlog(DALREMEX.getInstance().getTlogUrl(), qosLog)
                .subscribeOn(Schedulers.from(qosExecutor))
                .subscribe(new Consumer<BaseSvrResult>() {
                    @Override
                    public void accept(BaseSvrResult ret) throws Exception {
                        Log.e("Qos", String.format("result:{ret:%s, msg:%s}", ret.getRet(), ret.getMsg()));

                        DALREMEX.getInstance().sendCB2Unity(router, Results.toJson(ret));
                        // checkCachedLog runs only after a success. A non-success reply is still
                        // forwarded to router as JSON, and the log is cached in the QOS group.
                        if (Results.isSuccess(ret)) {
                            TLogReport.checkCachedLog();
                        } else {
                            TLogReport.cache(TLogGroup.QOS, new CacheLog(router, qosLog));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport error caches the same log and answers with an error built
                        // from the throwable.
                        TLogReport.cache(TLogGroup.QOS, new CacheLog(router, qosLog));

                        DALREMEX.getInstance().sendCB2Unity(router, Results.defaultError(throwable));
                    }
                });
    }

    public static void reportInitialized() {
        reportInitialized(null);
    }

    public static void reportInitialized(Object result) {
        // Each call sends two reports: QOSLogin carries result unchanged, while SDKRouterEvent
        // reduces it to success or fail.
        TLogReport.newBuilder("QOSLogin")
                .setFieldCheckPolicy(TLogReport.CheckPolicy.NORMAL)
                .setParameter("eventValue6", Integer.valueOf(-1))
                // 事件结果
                .setParameter("eventResult", result)
                .cache(true)
                .setCacheType(TLogType.QosLogin)
                .create().reportTLog();

        TLogReport.newBuilder("SDKRouterEvent")
                .setParameter("eventResult", (result instanceof Integer) && ((Integer) result).intValue() == 0 ? "success" : "fail")
                .setParameter("eventValue7", "Init")
                // 失败信息
                .setParameter("extra", (result instanceof Integer) && ((Integer) result).intValue() == 0 ? "" : result)
                .cache(true)
                .setCacheType(TLogType.SdkRouterEvent)
                .create().reportTLog();
    }

    public static void reportActiveEvent() {
        reportActiveEvent(null);
    }

    public static void reportActiveEvent(Map<String, Object> data) {
        // Only hands data, which is null for the no-argument form, to ActiveEvent.
        ActiveEvent.getInstance().parametersPrepared(data);
    }

    private static class TlogRouterCallback implements TLogReport.ReportCallback {
        final String router;

        public TlogRouterCallback(String router) {
            this.router = router;
        }

        @Override
        public void onResponse(Result result, Throwable throwable) {
            // Any non-null result, successful or not, is forwarded as JSON. Only a null result
            // leads to an error built from throwable.
            if (Results.isSuccess(result)) {
                DALREMEX.getInstance().sendCB2Unity(router, Results.toJson(result));
            } else if (result != null) {
                DALREMEX.getInstance().sendCB2Unity(router, Results.toJson(result));
            } else {
                DALREMEX.getInstance().sendCB2Unity(router, Results.defaultError(throwable));
            }
        }
    }

    private static class RunnableHandler implements InvocationHandler {

        public static Runnable proxy(String router, Runnable runnable) {
            // Wraps the task in a dynamic Runnable proxy so that run goes through invoke below.
            // Runnable is a java.lang type, so Thread's class loader can resolve it.
            return (Runnable) Proxy.newProxyInstance(Thread.class.getClassLoader(), new Class<?>[]{Runnable.class},
                    new RunnableHandler(router, runnable));
        }

        private final String router;
        private final Runnable runnable;

        public RunnableHandler(String router, Runnable runnable) {
            this.router = router;
            this.runnable = runnable;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] objects) {
            try {
                // Reflection wraps anything that run throws in an InvocationTargetException, which
                // is why the cause chain is walked below.
                return method.invoke(runnable, objects);
            } catch (Throwable e) {
                e.printStackTrace();

                // 沿 cause 链查找 IException
                while (!(e instanceof IException)) {
                    // The walk stops at the first IException or at the root cause. For example, if
                    // run throws a ClassCastException, e starts as the InvocationTargetException,
                    // moves to its cause, finds no further cause and stops there, so that
                    // exception's message is the one sent.
                    final Throwable cause = e.getCause();
                    if (cause == null) break;
                    e = cause;
                }

                // An SdkException is rethrown and propagates out of run on the worker thread.
                // Anything else is reported on the caller's router.
                if (e instanceof SdkException) throw (SdkException) e;

                // The text is the exception's message, which is null for an exception created
                // without one.
                BaseResult result = BaseResult.error(e.getMessage());
                DALREMEX.getInstance().sendCB2Unity(router, result.toJson());
            }
            return null;
        }
    }
}
