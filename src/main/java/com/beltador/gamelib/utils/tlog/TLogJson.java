/*
 * Turns TLogReport objects into JSON log strings and defines the pieces used to send them. Both
 * generators call report.init(), then collect fields marked with FieldOrder from the report's
 * class chain. Each field value goes into an ordered JSON object, and the builder's parameters are
 * merged over it. TlogAESGenerator also passes the JSON through TlogEncrypt's converter. The
 * remaining classes cover sending: a policy that posts to the configured TLog URL, QOS cache types
 * that build their query strings, and a callback that forwards only the first result.
 */
package com.beltador.gamelib.utils.tlog;

import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.api.TlogApi;
import com.beltador.gamelib.model.bean.Result;
import com.beltador.gamelib.utils.ReflectUtil;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.tlog.api.ITLogGenerator;
import com.beltador.gamelib.utils.tlog.cache.TLogGroup;
import com.beltador.gamelib.utils.tlog.cache.TLogType;
import com.beltador.gamelib.utils.tlog.log.qos.QosJoinParams;
import com.beltador.gamelib.utils.tlog.secure.TlogEncrypt;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TLog日志生成器
 */
public class TLogJson {

    private static final String TABLE_NAME = "part_event";

    /**
     * Walks from the report's concrete class up to, but not including, TLogReport, so TLogReport's
     * own fields are never collected. A report whose class is TLogReport itself yields an empty
     * set.
     */
    public static Collection<Field> getAnnotatedFields(TLogReport report) {
        Class<? extends TLogReport> valueType = report.getClass();
        // The TreeSet orders fields by FieldComparator, and two fields that compare as equal are
        // kept only once.
        TreeSet<Field> objects = new TreeSet<>(new FieldComparator());
        while (valueType != null && valueType != TLogReport.class) {
            Field[] declaredFields = valueType.getDeclaredFields();
            for (Field field : declaredFields) {
                Annotation annotation = field.getAnnotation(FieldOrder.class);
                if(annotation != null) {
                    objects.add(field);
                }
            }
            valueType = (Class<? extends TLogReport>) valueType.getSuperclass();
        }
        return objects;
    }

    public static class TlogGenerator implements ITLogGenerator {

        @Override
        public String create(TLogReport report) {
            // init() runs before any field is read, so values it sets are the ones serialised.
            report.init();
            Collection<Field> annotatedFields = getAnnotatedFields(report);
            // An ordered JSONObject keeps keys in insertion order, so part_event comes first and
            // the fields follow in comparator order.
            JSONObject jsonObject = new JSONObject(true);
            jsonObject.put("part_event", report.name);
            Object fieldValue;
            for (Field annotatedField : annotatedFields) {
                fieldValue = null;
                try {
                    annotatedField.setAccessible(true);
                    fieldValue = annotatedField.get(report);
                } catch (IllegalAccessException e) {
                }
                // A null field value falls back to FieldProvider, then to the type's default, and
                // finally to "". An access failure is swallowed and takes the same fallback path.
                if(fieldValue == null) {
                    fieldValue = FieldProvider.Provider.inquire(annotatedField);
                }
                if(fieldValue == null) {
                    fieldValue = ReflectUtil.defaultValue(annotatedField.getType());
                }
                // 给予默认值字符串类型，避免后端消费过程中出现类型不匹配
                if(fieldValue == null) {
                    fieldValue = "";
                }
                jsonObject.put(annotatedField.getName(), fieldValue);
            }
            // Builder parameters overwrite any field with the same key; part_event is put again
            // afterwards, so a parameter can never replace the report name.
            jsonObject.putAll(report.builder.parameters);
            jsonObject.put("part_event", report.name);
            String log = jsonObject.toJSONString();
            PGLog.d(log);
            return log;
        }
    }

    public static class TlogAESGenerator implements ITLogGenerator {

        @Override
        public String create(TLogReport report) {
            report.init();
            Collection<Field> annotatedFields = getAnnotatedFields(report);
            JSONObject jsonObject = new JSONObject(true);
            jsonObject.put(TABLE_NAME, report.name);
            Object fieldValue;
            for (Field annotatedField : annotatedFields) {
                fieldValue = null;
                try {
                    annotatedField.setAccessible(true);
                    fieldValue = annotatedField.get(report);
                } catch (IllegalAccessException e) {
                }
                if(fieldValue == null) {
                    fieldValue = FieldProvider.Provider.inquire(annotatedField);
                }
                if(fieldValue == null) {
                    fieldValue = ReflectUtil.defaultValue(annotatedField.getType());
                }
                if(fieldValue == null) {
                    fieldValue = "";
                }
                jsonObject.put(annotatedField.getName(), fieldValue);
            }
            jsonObject.putAll(report.builder.parameters);
            jsonObject.put(TABLE_NAME, report.name);
            String src = jsonObject.toJSONString();
            // The plain JSON is built exactly as in TlogGenerator; only the converted string is
            // logged and returned.
            String log = TlogEncrypt.getLogConverter().apply(src);
            PGLog.d(log);
            return log;
        }
    }

    public static class TlogReportPolicy implements TLogReport.ReportPolicy {

        private final QosJoinParams params;

        public TlogReportPolicy(QosJoinParams params) {
            this.params = params;
        }

        @Override
        public Result doReport(Map<String, String> headerMap, String json) {
            // The app and format values go into the query unencoded here, unlike in the two cache
            // types below.
            String url = String.format("%s?app=%s&format=%s",
                    DALREMEX.getInstance().getTlogUrl(),
                    params.getApp(), params.getFormat());
            TlogApi tlogApi = RetrofitClient.create(TlogApi.class);
            // blockingFirst waits on the calling thread until the request emits its first Result.
            return tlogApi.post(headerMap, url, json).blockingFirst();
        }
    }

    public static class TlogQosCacheType extends TLogType.QosType {

        private final QosJoinParams params;
        private final String url;

        public TlogQosCacheType(QosJoinParams params, String url) {
            super("QOSLogin");
            this.params = params;
            this.url = url;
        }

        @Override
        public String router() {
            return url;
        }

        @Override
        public String urlQueries() {
            // Each value is URL-encoded, so characters such as & or spaces in app or format stay
            // inside their own parameter.
            return "app=" + URLEncoder.encode(params.getApp())
                    + "&format=" + URLEncoder.encode(params.getFormat());
        }
    }

    public static class TlogReportOnce implements TLogReport.ReportCallback {

        private final String router;
        /**
         * The flag is set on the first response only, so at most one result is sent to Unity per
         * instance, even when responses come from several threads.
         */
        private final AtomicBoolean used = new AtomicBoolean(false);

        public TlogReportOnce(String router) {
            this.router = router;
        }

        @Override
        public void onResponse(Result result, Throwable tr) {
            // compareAndSet lets exactly one caller through; every later call returns here without
            // sending anything.
            if(!used.compareAndSet(false, true)) return;
            if(Results.isSuccess(result)) {
                DALREMEX.getInstance().sendCB2Unity(router, Results.toJson(result));
            } else if(result != null) {
                // 失败，返回结果本身
                DALREMEX.getInstance().sendCB2Unity(router, Results.toJson(result));
            } else {
                // 无结果，按异常生成默认错误
                DALREMEX.getInstance().sendCB2Unity(router, Results.defaultError(tr));
            }
        }
    }

    /**
     * Builds the same router and query as TlogQosCacheType, but as a TLogGroup.QosJson, and its
     * fields are not final.
     */
    public static class TlogQosImmCacheType extends TLogGroup.QosJson {

        private String url;
        private QosJoinParams params;

        public TlogQosImmCacheType(QosJoinParams params, String url) {
            super("QOSLogin");
            this.params = params;
            this.url = url;
        }

        @Override
        public String router() {
            return url;
        }

        @Override
        public String urlQueries() {
            return "app=" + URLEncoder.encode(params.getApp())
                    + "&format=" + URLEncoder.encode(params.getFormat());
        }
    }

}
