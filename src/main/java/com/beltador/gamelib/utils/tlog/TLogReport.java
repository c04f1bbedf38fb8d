/*
 * Builds game telemetry log records from a registry of report types, fills their annotated fields
 * from caller-supplied parameters, and serializes them as pipe-separated lines. A Builder collects
 * a name, parameters, headers and delivery options, and create() turns these into a concrete
 * TLogReport. The registry is tried first, then a class set on the builder, then a generic JSON
 * report. getLog() gathers every FieldOrder field from the class hierarchy, sorts them, reapplies
 * parameters under the builder's CheckPolicy and joins the values after the name. reportTLog()
 * passes the finished report to the builder's queue or the shared TLogReportQueue.
 */
package com.beltador.gamelib.utils.tlog;

import com.alibaba.fastjson.annotation.JSONField;
import com.beltador.gamelib.exception.FormatException;
import com.beltador.gamelib.exception.SdkException;
import com.beltador.gamelib.function.Converter;
import com.beltador.gamelib.model.bean.Result;
import com.beltador.gamelib.utils.StringUtils;
import com.beltador.gamelib.utils.tlog.api.IReportQueue;
import com.beltador.gamelib.utils.tlog.api.ITLogGenerator;
import com.beltador.gamelib.utils.tlog.cache.CacheLog;
import com.beltador.gamelib.utils.tlog.cache.TLogFailurePolicy;
import com.beltador.gamelib.utils.tlog.cache.TLogGroup;
import com.beltador.gamelib.utils.tlog.cache.TLogType;
import com.beltador.gamelib.utils.tlog.helper.Numbers;
import com.beltador.gamelib.utils.tlog.log.SDKRouterEventActive;
import com.beltador.gamelib.utils.tlog.log.SDKRouterEventActiveJson;
import com.beltador.gamelib.utils.tlog.log.SDKRouterEventCustom;
import com.beltador.gamelib.utils.tlog.log.SDKRouterEventDeviceAddOn;
import com.beltador.gamelib.utils.tlog.log.SDKRouterLoginOversea;
import com.beltador.gamelib.utils.tlog.log.SdkRouterEvent;
import com.beltador.gamelib.utils.tlog.log.TLogJsonCommon;
import com.beltador.gamelib.utils.tlog.log.qos.TLogPackageUpdate;
import com.beltador.gamelib.utils.tlog.log.qos.TLogPing;
import com.beltador.gamelib.utils.tlog.log.qos.TLogQosLogin;
import com.dalmeto.tlog.util.FormatUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class TLogReport {
    public final String name;
    /**
     * Cached FieldOrder value of the eventValue5 field, with -1 meaning not yet looked up;
     * getLastLocalIndex fills it on first use.
     */
    private float unityFieldStartIndex = -1F;
    private Map<String, Set<String>> ignoreCaseMap = new LinkedHashMap<>();
    /**
     * Set by create() and read by TLogReportQueue for executor, policy, headers and caching, so
     * reportTLog and getLog need an instance made through a Builder.
     */
    Builder builder;

    public static final String TLog_Ping = "PingTrace";
    public static final String TLog_QosLogin = "QOSLogin";
    public static final String TLog_PackageUpdate = "PackageUpdate";

    public static final String KEY_EVENT_RESULT = "eventResult";
    public static final String KEY_EVENT_ID = "eventId";
    public static final String KEY_RESP_TIME = "respTime";

    public static final String KEY_EventTimeStamp = "EventTimeStamp";
    public static final String KEY_EventTime = "EventTime";
    public static final String KEY_EventType = "EventType";
    public static final String KEY_EventStatus = "EventStatus";
    public static final String KEY_EventValue = "EventValue";
    public static final String KEY_ROUTER_NAME = "routerName";
    public static final String KEY_SEQ_ID = "seqId";
    public static final String KEY_REQUEST_ID2 = "requestID2";
    public static final String KEY_PART_DATE = "part_date";
    public static final String KEY_VopenID = "VopenID";
    public static final String KEY_openId = "openId";
    public static final String KEY_REQUEST_ID = "RequestID";

    public static final String KEY_EXTRA = "extra";
    public static final String KEY_VALUE1 = "eventValue1";
    public static final String KEY_VALUE2 = "eventValue2";
    public static final String KEY_VALUE3 = "eventValue3";
    public static final String KEY_VALUE4 = "eventValue4";
    public static final String KEY_VALUE5 = "eventValue5";
    public static final String KEY_VALUE6 = "eventValue6";
    public static final String KEY_VALUE7 = "eventValue7";
    public static final String KEY_VALUE8 = "eventValue8";
    public static final String KEY_VALUE9 = "eventValue9";
    public static final String KEY_VALUE10 = "eventValue10";

    /**
     * Maps lowercased log names to their report classes and is read-only after the static block.
     */
    private static final Map<String, Class<? extends TLogReport>> MAPPING;
    private static final Comparator<Field> FIELD_COMPARATOR;
    public static final String TLog_SdkRouterEvent = "SDKRouterEvent";
    public static final String TLog_SDKRouterEventActive = "SDKRouterEventActive";
    public static final String TLog_SDKRouterEventActiveJson = "SDKRouterEventActiveJson";
    public static final String TLog_SDKRouterEventCustom = "SDKRouterEventCustom";
    public static final String TLog_SDKRouterEventDeviceAddOn = "SDKRouterEventDeviceAddOn";
    public static final String TLog_SDKRouterLoginOversea = "SDKRouterLoginOversea";

    static {
        // Keys are stored lowercased so that create() can match names case-insensitively, e.g.
        // "pingtrace" and "PINGTRACE" both resolve to TLogPing.
        Map<String, Class<? extends TLogReport>> map = new HashMap<>();
        map.put(TLog_QosLogin.toLowerCase(), TLogQosLogin.class);
        map.put(TLog_Ping.toLowerCase(), TLogPing.class);
        map.put(TLog_PackageUpdate.toLowerCase(), TLogPackageUpdate.class);

        map.put(TLog_SdkRouterEvent.toLowerCase(), SdkRouterEvent.class);
        map.put(TLog_SDKRouterEventActive.toLowerCase(), SDKRouterEventActive.class);
        map.put(StringUtils.lower(TLog_SDKRouterEventActiveJson), SDKRouterEventActiveJson.class);
        map.put(TLog_SDKRouterEventCustom.toLowerCase(), SDKRouterEventCustom.class);
        map.put(TLog_SDKRouterEventDeviceAddOn.toLowerCase(), SDKRouterEventDeviceAddOn.class);
        map.put(TLog_SDKRouterLoginOversea.toLowerCase(), SDKRouterLoginOversea.class);

        MAPPING = Collections.unmodifiableMap(map);
        FIELD_COMPARATOR = new FieldComparator();
    }

    public static void cache(TLogType logType, CacheLog log) {
        TLogFailurePolicy.cache(logType, log);
    }

    /**
     * With no arguments (or a null array), every cached failure is checked at once; otherwise each
     * given type is checked in turn.
     */
    public static void checkCachedLog(TLogType... logType) {
        if (logType == null || logType.length == 0) {
            TLogFailurePolicy.checkFailureLog();
            return;
        }
        for (TLogType type : logType) {
            TLogFailurePolicy.checkFailureLog(type);
        }
    }

    public static long createEventId() {
        return TLogUtil.createEventId();
    }

    public static Builder newBuilder(String name) {
        return builder(name);
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    /**
     * Resolves the concrete class, instantiates it reflectively, attaches the builder and fills
     * its custom fields. A name that is null or empty is rejected before any lookup.
     */
    private static TLogReport create(Builder builder) {
        final String name = builder.name;
        if (name == null || name.isEmpty()) {
            throw new FormatException("name is null");
        }
        try {
            // A registered name wins over any class set with setClazz; the builder's class is used
            // only for names outside MAPPING.
            Class<? extends TLogReport> clazz = MAPPING.get(name.toLowerCase());
            if (clazz == null) clazz = builder.clazz;
            TLogReport report;
            // Neither a registered nor an explicit class: a TLogJsonCommon report is returned, and
            // checkCustomField is not run for it.
            if (clazz == null) {
                return customTLogReport(builder);
            }
            // A no-argument constructor is tried first; only when it is absent is a String
            // constructor called, receiving partEvent if set and otherwise the builder name.
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                report = (TLogReport) constructor.newInstance();
            } catch (NoSuchMethodException e) {
                Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
                constructor.setAccessible(true);
                report = (TLogReport) constructor.newInstance(builder.partEvent != null ? builder.partEvent : name);
            }
            report.builder = builder;
            // Copies parameters into fields marked custom here, so a required custom field that is
            // missing fails at create() time under STRICT instead of at send time.
            checkCustomField(report);
            return report;
        } catch (SdkException | FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static TLogReport customTLogReport(Builder builder) {
        TLogReport report = new TLogJsonCommon(builder.name);
        report.builder = builder;
        return report;
    }

    /**
     * Returns at once when the builder has no CheckPolicy, so with a null policy no custom field
     * is filled at creation.
     */
    private static void checkCustomField(TLogReport report) {
        CheckPolicy policy = report.builder.fieldCheckPolicy;
        if (policy == null) {
            return;
        }
        Class<?> clazz = report.getClass();
        List<Field> customFields = new ArrayList<>();
        // Walks superclasses up to but excluding TLogReport, so inherited annotated fields are
        // included as well.
        while (clazz != null && clazz != TLogReport.class) {
            for (Field field : clazz.getDeclaredFields()) {
                FieldOrder order = field.getAnnotation(FieldOrder.class);
                if (order == null) {
                    continue;
                }
                if (order.custom()) {
                    customFields.add(field);
                }
            }
            clazz = clazz.getSuperclass();
        }
        checkTlogFields(report, customFields);
    }

    /**
     * Writes each field from the builder's parameter map, asking the CheckPolicy about any field
     * that has no value. Fields with no value keep their current content.
     */
    private static void checkTlogFields(TLogReport report, List<Field> customFields) {
        Map<String, Object> externalFields = report.builder.parameters;
        CheckPolicy policy = report.builder.fieldCheckPolicy;
        for (Field field : customFields) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            FieldOrder order = field.getAnnotation(FieldOrder.class);
            if (order == null) {
                continue;
            }
            Object customValue = null;
            JSONField jsonField = field.getAnnotation(JSONField.class);
            String key = null;
            // Lookup order is the JSONField name (when non-empty), then the Java field name, then
            // each alternate name in turn; e.g. a field roleId with name "RoleID" and alternate
            // "role_id" tries "RoleID", "roleId", "role_id", stopping at the first non-null value.
            if (jsonField != null) {
                key = jsonField.name();
                if (!key.isEmpty()) {
                    customValue = externalFields.get(key);
                }
            }
            if (customValue == null) {
                key = field.getName();
                customValue = externalFields.get(key);
            }
            if (customValue == null && jsonField != null) {
                for (String name : jsonField.alternateNames()) {
                    key = name;
                    customValue = externalFields.get(name);
                    if (customValue != null) break;
                }
            }
            // The key passed to the policy is the last one tried, so the error message names the
            // last key that was looked up.
            if (customValue == null) {
                if (policy != null) {
                    policy.onChecked(report, order, field, key, customValue);
                }
                continue;
            }
            // For fields typed String or a supertype of it, any value is stringified, e.g.
            // parameter 42 becomes "42"; numeric values are converted by Numbers when it accepts
            // the pair, and other values are assigned as they are.
            Class<?> type = field.getType();
            if (type.isAssignableFrom(String.class)) {
                customValue = String.valueOf(customValue);
            } else if (Numbers.isAssignableFrom(type, customValue.getClass())) {
                customValue = Numbers.convert(type, customValue);
            }
            try {
                field.set(report, customValue);
            } catch (IllegalArgumentException e) {
                // An incompatible value is reported with the report name, the key used and both
                // types instead of surfacing as a raw reflection error.
                throw new FormatException("%s.%s has type %s, got %s", report.name, key, type, customValue != null ? customValue.getClass() : null);
            } catch (IllegalAccessException e) {
                throw new SdkException(e);
            }
        }

    }

    /**
     * Returns the FieldOrder position of this class's own eventValue5 field. STRICT uses it as the
     * highest position that may be left missing, and after the first successful lookup the value
     * comes from the cache.
     */
    public float getLastLocalIndex() {
        if (unityFieldStartIndex > 0) {
            return unityFieldStartIndex;
        }
        try {
            Field field = getClass().getDeclaredField(KEY_VALUE5);
            unityFieldStartIndex = field.getAnnotation(FieldOrder.class).value();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return unityFieldStartIndex;
    }

    /**
     * Runs the init() hook, collects and sorts all FieldOrder fields, refills them from
     * parameters, then builds "name|v1|v2|...". Because the parameters are reapplied here, values
     * set directly on fields are replaced by any parameter with a matching key.
     */
    public String getLog() {
        init();
        Class<?> clazz = getClass();
        List<Field> allFields = new ArrayList<>();
        while (clazz != null && clazz != TLogReport.class) {
            for (Field field : clazz.getDeclaredFields()) {
                FieldOrder order = field.getAnnotation(FieldOrder.class);
                if (order == null) {
                    continue;
                }
                allFields.add(field);
            }
            clazz = clazz.getSuperclass();
        }
        // Sorting with FIELD_COMPARATOR fixes the column order of the output regardless of
        // reflection order or class depth.
        Collections.sort(allFields, FIELD_COMPARATOR);
        // Runs on the full field list rather than just custom ones, so STRICT also enforces
        // non-custom fields past the eventValue5 position.
        checkTlogFields(this, allFields);
        StringBuilder s = new StringBuilder(name);
        for (Field field : allFields) {
            try {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object fieldValue = field.get(this);
                // A null field falls back to FieldProvider, and if that also yields null an empty
                // string is written, so every field still adds its separator and the column count
                // stays fixed.
                if (fieldValue == null) {
                    fieldValue = FieldProvider.Provider.inquire(field);
                }
                if (fieldValue == null) {
                    fieldValue = "";
                }
                s.append('|');
                // Each value is written in FormatUtil's escaped form after a '|' separator.
                s.append(FormatUtil.toEscapedString(fieldValue));

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return s.toString();
    }

    /**
     * Hook that subclasses can override to prepare field values; getLog() calls it before reading
     * any field.
     */
    protected void init() {
    }


    protected TLogReport(String name) {
        this.name = name;
    }

    /**
     * Falls back to the TLogReportQueue singleton when the builder names no queue; synchronized on
     * this report.
     */
    public synchronized final void reportTLog() {
        IReportQueue queue = builder.reportQueue;
        if (queue == null) {
            queue = TLogReportQueue.getInstance();
        }
        queue.enqueue(this);
    }

    public interface ReportCallback {
        void onResponse(Result result, Throwable throwable);
    }

    public interface ReportPolicy {
        Result doReport(Map<String, String> header, String log);
    }

    public interface CheckPolicy {
        CheckPolicy NORMAL = (report, order, field, field_name, value) -> true; //普通检查，不检查缺失字段
        /**
         * A missing field passes when its position is at or before the eventValue5 position, or
         * when it is marked ignored; any later missing field throws, e.g. with eventValue5 at 20,
         * a missing field at 25 throws while one at 18 passes.
         */
        CheckPolicy STRICT = (report, order, field, field_name, value) -> {
            if (order.value() <= report.getLastLocalIndex() || order.ignored()) {
                return true;
            }
            throw new FormatException("%s.%s不可缺少", report.name, field_name);
        };

        /**
         * Called only for fields that have no value after the parameter lookup, with the key last
         * tried.
         */
        boolean onChecked(TLogReport report, FieldOrder order, Field field, String field_name, Object value);
    }

    public static class Builder {
        final String name;
        String partEvent;
        Class<? extends TLogReport> clazz;
        /**
         * Creation and getLog() both use STRICT unless the caller sets another policy; setting
         * null turns checks off and also skips the custom-field fill in create().
         */
        CheckPolicy fieldCheckPolicy = CheckPolicy.STRICT;
        /**
         * Insertion-ordered; a later put with the same key replaces the earlier value.
         */
        final Map<String, Object> parameters = new LinkedHashMap<>();

        /**
         * Failed sends are kept for retry only when this is true; TLogReportQueue forces it for
         * HIGH importance.
         */
        boolean needCache = false;
        TLogType type = TLogGroup.COMMON;

        Executor executor;
        Importance importance;
        ReportPolicy reportPolicy;
        HashMap<String, String> header = new LinkedHashMap<>();
        ReportCallback reportCallback;
        IReportQueue reportQueue;
        Converter<String, String> logConverter;

        ITLogGenerator tlogGenerator;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setPartEvent(String partEvent) {
            this.partEvent = partEvent;
            return this;
        }

        public Builder setFieldCheckPolicy(CheckPolicy fieldCheckPolicy) {
            this.fieldCheckPolicy = fieldCheckPolicy;
            return this;
        }

        /**
         * A null map is ignored, and existing keys are overwritten by the map's entries.
         */
        public Builder setParameter(Map<String, ?> map) {
            if (map != null) parameters.putAll(map);
            return this;
        }

        public Builder setParameter(String key, Object value) {
            parameters.put(key, value);
            return this;
        }

        public Builder cache(boolean cache) {
            this.needCache = cache;
            return this;
        }

        public Builder setCacheType(TLogType type) {
            this.type = type;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setImportance(Importance importance) {
            this.importance = importance;
            return this;
        }

        public Builder setClazz(Class<? extends TLogReport> clazz) {
            this.clazz = clazz;
            return this;
        }

        /**
         * Null values are dropped and others are stored as their toString() text.
         */
        public Builder addHeader(String key, Object value) {
            if (value != null) {
                header.put(key, value.toString());
            }
            return this;
        }

        public Builder addHeader(Map<String, String> header) {
            if (header != null) {
                this.header.putAll(header);
            }
            return this;
        }

        public Builder setLogConverter(Converter<String, String> logConverter) {
            this.logConverter = logConverter;
            return this;
        }

        public Builder setReportCallback(ReportCallback reportCallback) {
            this.reportCallback = reportCallback;
            return this;
        }

        public Builder setReportPolicy(ReportPolicy reportPolicy) {
            this.reportPolicy = reportPolicy;
            return this;
        }

        public Builder setTlogGenerator(ITLogGenerator tlogGenerator) {
            this.tlogGenerator = tlogGenerator;
            return this;
        }

        public Builder setReportQueue(IReportQueue reportQueue) {
            this.reportQueue = reportQueue;
            return this;
        }

        /**
         * Delegates to TLogReport.create, so a null or empty name throws FormatException here.
         */
        public TLogReport create() {
            return TLogReport.create(this);
        }
    }
}
