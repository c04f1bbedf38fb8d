/*
 * Sets up how TLog reports are handled when enqueued and which device IDs the activation event
 * collects. init installs one composite listener on the shared TLogReportQueue singleton. That
 * listener runs three listeners in turn: one stamps activation reports with the SDK time, one
 * derives an SDKRouterEventCustom report from register and login SdkRouterEvents, and one answers
 * callbacks early for reports that will not get a real response. init also resets the ID factories
 * on the ActiveEvent singleton. initIds starts the providers those factories read from.
 */
package com.beltador.gamelib.utils.tlog;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.StringUtils;
import com.beltador.gamelib.utils.tlog.log.SDKRouterEventActive;
import com.beltador.gamelib.utils.tlog.log.SDKRouterEventActiveJson;
import com.beltador.gamelib.utils.tlog.log.SdkRouterEvent;
import com.beltador.gamelib.utils.tlog.provider.AFUidProvider;
import com.beltador.gamelib.utils.tlog.provider.BoxIdProvider;
import com.beltador.gamelib.utils.tlog.provider.DeviceIdProvider;
import com.beltador.gamelib.utils.tlog.provider.FirebaseIdProvider;
import com.beltador.gamelib.utils.tlog.provider.GaidProvider;
import com.beltador.gamelib.utils.tlog.provider.OaidProvider;
import com.beltador.gamelib.utils.tlog.provider.PUIDProvider;
import com.beltador.gamelib.utils.tlog.provider.TlogPersistentProvider;

import java.util.ArrayList;
import java.util.Map;

public class TLogInitial {

    public static void init() {
        TLogReportQueue tLogReportQueue = TLogReportQueue.getInstance();
        EnqueueListeners listeners = new EnqueueListeners();
        listeners.add(new FormatActiveEventTimeListener());
        listeners.add(new SdkRouterEvent2CustomListener());
        listeners.add(new TlogCallbackEnqueueListener());
        // The queue gets a single composite listener, so the order of the add calls above is the
        // order the listeners run for every enqueued report.
        tLogReportQueue.setEnqueueListener(listeners);
        ActiveEvent event = ActiveEvent.getInstance();
        // The factory list is cleared before anything is added, so a second call to init does not
        // register the same five factories twice.
        event.clearIdFactories();
        // Factories are added only while the event is not yet activated; once activated, the list
        // stays empty after the clear above.
        if(!event.isActivated()) {
            event.addIdFactory(new OaidIdFactory());
            event.addIdFactory(new BoxidIdFactory());
            event.addIdFactory(new FirebaseIdFactory());
            event.addIdFactory(new AppsFlyerIdFactory());
            event.addIdFactory(new GaidFactory());
        }
        PUIDProvider.init();
    }

    /**
     * Registers the persistent-provider dispatcher first, then starts the same five ID sources
     * that init registers factories for.
     */
    public static void initIds() {
        TlogPersistentProvider.registerIdDispatcher();
        OaidProvider.init();
        BoxIdProvider.init();
        FirebaseIdProvider.init();
        AFUidProvider.init();
        GaidProvider.init();
    }

    /**
     * Acts as a short-circuit AND over its elements: they run in list order, and the first one to
     * return false stops the rest and makes the whole chain return false.
     */
    static class EnqueueListeners extends ArrayList<TLogReportQueue.EnqueueListener> implements TLogReportQueue.EnqueueListener {
        @Override
        public boolean onDispatchEnqueue(boolean sync, TLogReport tLogReport) {
            for (TLogReportQueue.EnqueueListener listener : this) {
                if(!listener.onDispatchEnqueue(sync, tLogReport)) {
                    return false;
                }
            }
            // Every listener added in init returns true, so in practice all three run for every
            // report.
            return true;
        }
    }

    static class FormatActiveEventTimeListener implements TLogReportQueue.EnqueueListener {

        @Override
        public boolean onDispatchEnqueue(boolean sync, TLogReport tLogReport) {
            // Only the two activation report classes are touched; any other report passes through
            // unchanged.
            if(tLogReport instanceof SDKRouterEventActive || tLogReport instanceof SDKRouterEventActiveJson) {
                DeviceIdProvider.init();
                // One clock reading feeds all three parameters, so the timestamp, time and date
                // fields always describe the same instant.
                long current = DALREMEX.getSdkTimeMillis();
                tLogReport.builder.setParameter(StringUtils.lower("EventTimeStamp"), current);
                tLogReport.builder.setParameter(StringUtils.lower("EventTime"), TLogUtil.formatTime(current));
                tLogReport.builder.setParameter(StringUtils.lower("part_date"), TLogUtil.formatDate(current));
            }
            return true;
        }
    }

    /**
     * SDKRouterEvent => SDKRouterEventCustom
     * 属性解析规则：eventValue7代表事件（register/login），eventResult为success代表成功
     * 示例：1，3，success，注册 => SDKRouterEventCustom 【EventType = 1, EventValue = 3, EventStatus = 1】
     *
     * 1，3，fail，注册 => SDKRouterEventCustom 【EventType = 1, EventValue = 3, EventStatus = -1】
     *
     * 注销：cancel => 不上报
     */
    static class SdkRouterEvent2CustomListener implements TLogReportQueue.EnqueueListener {

        @Override
        public boolean onDispatchEnqueue(boolean sync, TLogReport tLogReport) {
            if(tLogReport instanceof SdkRouterEvent) {
                // event
                Map<String, Object> map = tLogReport.builder.parameters;
                // A missing extra becomes "", so the lowercasing below never sees null.
                String extra = getString(map, "extra", "");
                String _extra = extra.toLowerCase();
                // cancel
                if("cancel".equals(_extra)) {
                    return true;
                }
                String _event = getString(map, "eventValue7", "");
                _event = _event.toLowerCase();
                // 注册
                String event;
                // Both spellings map to event code 1 and login maps to 2; these codes are later
                // reused as EventStatus on success.
                if("register".equals(_event) || "regitser".equals(_event)) {
                    event = "1";
                } else if("login".equalsIgnoreCase(_event)) {
                    event = "2";
                } else {
                    // 暂不处理其他类型的事件
                    return true;
                }
                // openId is copied as it stands, possibly null, into VopenID.
                Object openId = map.get("openId");
                String eventResult = getString(map, "eventResult", "");
                TLogReport.Builder builder = TLogReport.builder("SDKRouterEventCustom");

                // eventResult -> eventValue6（跟随具体的错误码）
                // success 代表成功，其他为失败
                // extra -> eventValue7
                String eventStatus;
                // For example, eventValue7 "login" with eventResult "SUCCESS" gives EventStatus
                // "2"; any other result, including an empty one, counts as failure.
                if("success".equalsIgnoreCase(eventResult)) {
                    eventStatus = event;
                } else {
                    eventStatus = "-1";
                    // For example, eventResult "1002" gives eventValue6 "1002"; with eventResult
                    // "timeout" and extra "503", eventValue6 is "503".
                    if(eventResult.matches("-?\\d+")) {
                        builder.setParameter("eventValue6", eventResult);
                    } else {
                        // eventResult不是错误码时，用extra字段替代错误码
                        if(_extra.matches("-?\\d+")) {
                            builder.setParameter("eventValue6", _extra);
                        } else {
                            // When neither value is a numeric code, an integer -1 is stored rather
                            // than a string.
                            builder.setParameter("eventValue6", -1);
                        }
                    }
                    // eventValue7 is written only on failure and carries the lowercased extra.
                    builder.setParameter("eventValue7", _extra);
                }
                // Missing values default to "0". An empty, non-numeric or out-of-int-range value
                // gives no custom report; the original report still goes through.
                String eventType = getString(map, "eventValue1", 0);
                String eventValue = getString(map, "eventValue2", 0);
                int type;
                int value;
                try {
                    type = Integer.parseInt(eventType);
                    value = Integer.parseInt(eventValue);
                } catch (NumberFormatException e) {
                    return true;
                }
                // The custom report is built and sent here, inside the listener, before the
                // original SdkRouterEvent finishes enqueueing.
                builder.setFieldCheckPolicy(TLogReport.CheckPolicy.STRICT)
                        .setImportance(Importance.HIGH)
                        .setParameter("VopenID", openId)
                        .setParameter("EventStatus", eventStatus)
                        .setParameter("EventType", type)
                        .setParameter("EventValue", value)
                        .create().reportTLog();
                PGLog.d("custom parameters: " + builder.parameters);
            }
            // Always true, so this listener never blocks the original report, whatever path was
            // taken above.
            return true;
        }

        /**
         * Falls back to _default.toString() only when the key is absent or maps to null; otherwise
         * the stored value's toString() is used.
         */
        private static <K, V> String getString(Map<K, V> map, K key, Object _default) {
            V v = map.get(key);
            if(v == null) {
                return _default.toString();
            }
            return v.toString();
        }
    }

    /**
     * 上报GAID
     */
    private static class GaidFactory implements ActiveEvent.IdFactory<String> {

        @Override
        public String getIdImmediately() {
            return GaidProvider.getGaid();
        }

        @Override
        public boolean isIntegrated() {
            return GaidProvider.hasEnv();
        }

        @Override
        public String fieldName() {
            return "Gaid";
        }

        @Override
        public String tag() {
            return "GAID";
        }
    }

    /**
     * Each factory pairs a provider's current ID with the report field named by fieldName and a
     * tag label; isIntegrated forwards the provider's hasEnv check. AppsFlyer's UID goes into
     * eventValue4.
     */
    private static class AppsFlyerIdFactory implements ActiveEvent.IdFactory<String> {

        @Override
        public String getIdImmediately() {
            return AFUidProvider.getUid();
        }

        @Override
        public boolean isIntegrated() {
            return AFUidProvider.hasEnv();
        }

        @Override
        public String fieldName() {
            return "eventValue4";
        }

        @Override
        public String tag() {
            return "AFID";
        }
    }

    /**
     * The Firebase UID goes into eventValue5.
     */
    private static class FirebaseIdFactory implements ActiveEvent.IdFactory<String> {

        @Override
        public String getIdImmediately() {
            return FirebaseIdProvider.getUid();
        }

        @Override
        public boolean isIntegrated() {
            return FirebaseIdProvider.hasEnv();
        }

        @Override
        public String fieldName() {
            return "eventValue5";
        }

        @Override
        public String tag() {
            return "Firebaseid";
        }
    }

    /**
     * The box ID is read through the provider's getIdImmediately and goes into BoxID.
     */
    private static class BoxidIdFactory implements ActiveEvent.IdFactory<String> {

        @Override
        public String getIdImmediately() {
            return BoxIdProvider.getIdImmediately();
        }

        @Override
        public boolean isIntegrated() {
            return BoxIdProvider.hasEnv();
        }

        @Override
        public String fieldName() {
            return "BoxID";
        }

        @Override
        public String tag() {
            return "BOXID";
        }
    }

    /**
     * The OAID goes into the Oaid field.
     */
    private static class OaidIdFactory implements ActiveEvent.IdFactory<String> {

        @Override
        public String getIdImmediately() {
            return OaidProvider.getOaid();
        }

        @Override
        public boolean isIntegrated() {
            return OaidProvider.hasEnv();
        }

        @Override
        public String fieldName() {
            return "Oaid";
        }

        @Override
        public String tag() {
            return "OAID";
        }
    }

    /**
     * Keeps a report's callback only when the SDK is initialised and the report is sync or an
     * SDKRouterEventActive. In every other case the callback is detached and answered with success
     * straight away.
     */
    static class TlogCallbackEnqueueListener implements TLogReportQueue.EnqueueListener {

        @Override
        public boolean onDispatchEnqueue(boolean sync, TLogReport tLogReport) {
            // For example, an async non-activation report, or any report before init succeeded,
            // takes the early-success path.
            if (DALREMEX.isInitSuccess() && (sync ||
                    tLogReport instanceof SDKRouterEventActive)) {
                return true;
            }
            // 其余情况移除回调，并直接以成功回调
            TLogReport.ReportCallback callback = tLogReport.builder.reportCallback;
            // The field is cleared before the callback runs, so the report no longer holds a
            // callback once this listener returns.
            tLogReport.builder.reportCallback = null;
            if(callback != null) {
                callback.onResponse(Results.success(), null);
            }
            // Returns true on both paths, so the report itself is never rejected by this listener.
            return true;
        }
    }
}
