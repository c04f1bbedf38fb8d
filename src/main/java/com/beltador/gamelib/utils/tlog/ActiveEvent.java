/*
 * Reports the activation event once callers have signalled, in either order, that the event may be
 * sent and that its parameters are ready. It then starts its own looper thread, which polls the
 * registered id factories once a second for up to five seconds. After that, a message loop
 * re-checks every 1002 ms and force-reports every 5000 ms. Factories whose ids arrive are dropped
 * from the pending list, and each such drop triggers another report, so later reports list fewer
 * missing ids. The thread quits when every id is obtained or when a scheduled quit message
 * arrives. The first report uses a fixed request id and is paired with a high-importance device
 * add-on event.
 */
package com.beltador.gamelib.utils.tlog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.StringUtils;
import com.beltador.gamelib.utils.dlink.LinkDataManager;
import com.beltador.gamelib.utils.tlog.cache.TLogGroup;
import com.beltador.gamelib.utils.tlog.log.qos.QosJoinParams;
import com.beltador.gamelib.utils.tlog.provider.UuidProvider;
import com.beltador.gamelib.utils.tlog.secure.TlogEncrypt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActiveEvent extends HandlerThread implements Handler.Callback {
    private static final ActiveEvent sInstance = new ActiveEvent();
    private static final int WHAT_CHECK = 1;
    private static final int WHAT_REPORT = 5;
    private static final int WHAT_QUIT = 20;
    private static final int DELAY_CHECK = 1002;
    private static final int DELAY_REPORT = 5000;
    private static final int DELAY_QUIT = 20500;

    /**
     * Holds the factories whose id has not been obtained yet. It is guarded by this object's
     * monitor and shrinks in handleMessage as ids appear.
     */
    private final ArrayList<IdFactory<?>> blackList = new ArrayList<>();
    /**
     * This flag and paramsPrepared form a pair. active runs once both are set, and both are
     * cleared afterwards.
     */
    private final AtomicBoolean enableReportActive = new AtomicBoolean();
    private final AtomicBoolean paramsPrepared = new AtomicBoolean();
    private Handler handler;
    /**
     * An immutable snapshot of the last parameters given; each report copies it again.
     */
    private volatile Map<String, Object> activeParams;
    private volatile boolean activated;
    private volatile boolean firstActiveEvent = true;
    /**
     * A message counter used only in logs, touched only on the looper thread.
     */
    private int step;
    public static ActiveEvent getInstance() {
        return sInstance;
    }

    private ActiveEvent() {
        super("active_event_looper");
    }

    public void eventPrepared() {
        PGLog.d("ActiveEvent: prepare report");
        enableReportActive.set(true);
        // Whichever of this method and parametersPrepared runs second sees the other flag set and
        // starts activation.
        if (paramsPrepared.get()) {
            active();
            paramsPrepared.set(false);
            enableReportActive.set(false);
        }
    }

    public void parametersPrepared(Map<String, Object> params) {
        PGLog.d("ActiveEvent: parameters prepared: " + params);
        if (params == null) {
            // Null parameters become an empty map, so reports still go out.
            activeParams = Collections.emptyMap();
        } else {
            Map<String, Object> copy = new HashMap<>(params);
            activeParams = Collections.unmodifiableMap(copy);
        }
        paramsPrepared.set(true);
        if (enableReportActive.get()) {
            active();
            paramsPrepared.set(false);
            enableReportActive.set(false);
        }
    }

    public boolean isActivated() {
        return activated;
    }

    public synchronized <T> void addIdFactory(IdFactory<T> factory) {
        // Factories for SDKs that are not integrated are never waited on.
        if (!factory.isIntegrated()) {
            PGLog.d(String.format("ActiveEvent: no sdk integrated: %s", factory.tag()));
            return;
        }
        blackList.add(factory);
    }

    public synchronized void clearIdFactories() {
        blackList.clear();
    }

    private synchronized void active() {
        // A thread can be started only once, so this flag makes repeat calls no-ops. It is never
        // cleared, so activation cannot run again even after the thread quits.
        if (activated) {
            return;
        }
        activated = true;
        start();
        PGLog.d("ActiveEvent: start active");
    }

    @Override
    protected void onLooperPrepared() {
        // Runs on the new thread. The handler must exist before any sendMessageDelay call below.
        handler = new Handler(getLooper(), this);
        step = 0;
        int seconds = 5;
        // Runs up to five one-second polls before the message loop takes over. An empty list
        // counts as all collected, so the first poll reports at once.
        while (seconds > 0) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                PGLog.d(e.getMessage());
            }
            PGLog.d(String.format("ActiveEvent: checking %ds", seconds));
            boolean allCollected = true;
            synchronized (this) {
                for (IdFactory<?> factory : blackList) {
                    allCollected &= factory.getIdImmediately() != null;
                }
            }
            if (allCollected) {
                sendMessageDelay(WHAT_REPORT, 0);
                // 1002 * 2 / 10 is 200 in integer arithmetic, so the thread quits 200 ms after the
                // immediate report.
                sendMessageDelay(WHAT_QUIT, DELAY_CHECK * 2 / 10);
                return;
            } else {
                StringBuilder sb = new StringBuilder();
                synchronized (this) {
                    for (IdFactory<?> factory : blackList) {
                        if (factory.getIdImmediately() != null) {
                            if (sb.length() != 0) {
                                sb.append(',');
                            }
                            sb.append(factory.tag());
                        }
                    }
                }
                PGLog.d(String.format("ActiveEvent: checking %ds, obtained ids: %s", seconds, sb));
            }
            seconds--;
        }
        // On timeout, reports now and quits after 20500 ms, which leaves the message loop that
        // long to pick up late ids.
        sendMessageDelay(WHAT_REPORT, 0);
        sendMessageDelay(WHAT_QUIT, DELAY_QUIT);
    }

    private void sendMessageDelay(int what, long delayMillis) {
        handler.sendMessageDelayed(Message.obtain(handler, what), delayMillis);
        PGLog.d(String.format("ActiveEvent: --> what=%d, delay=%d", what, delayMillis));
    }

    private void removeMessages(int what) {
        handler.removeMessages(what);
    }

    @Override
    public synchronized boolean handleMessage(Message msg) {
        PGLog.d(String.format("ActiveEvent: <--%d msg=%s", step++, msg));
        // The size before pruning. Any drop means at least one id arrived since the last message.
        int oldSize = blackList.size();
        for (Iterator<IdFactory<?>> iterator = blackList.iterator(); iterator.hasNext();) {
            IdFactory<?> idFactory = iterator.next();
            if (idFactory.getIdImmediately() != null) {
                iterator.remove();
                PGLog.d(String.format("ActiveEvent: %s obtained, %s", idFactory.tag(), idFactory.getIdImmediately()));
            }
        }
        if (msg.what == WHAT_QUIT) {
            // Quits even if ids are still pending; the remaining list is only logged.
            quit();
            PGLog.d("ActiveEvent: [*] exit with blacklist:" + blackListView());
            return true;
        } else {
            if (blackList.size() != oldSize) {
                // Each newly obtained id triggers an extra report, and the check and report timers
                // restart from now.
                enqueueActiveEvent(activeParams);
                PGLog.d("ActiveEvent: [*] report active event because of new id obtained");

                if (blackList.isEmpty()) {
                    quit();
                    PGLog.d("ActiveEvent: all id obtained");
                } else {
                    removeMessages(WHAT_CHECK);
                    removeMessages(WHAT_REPORT);
                    sendMessageDelay(WHAT_CHECK, DELAY_CHECK);
                    sendMessageDelay(WHAT_REPORT, DELAY_REPORT);
                }
                return true;
            }
        }

        switch (msg.what) {
            case WHAT_CHECK:
                // A plain check only reschedules itself, because the pruning above does the real
                // work.
                sendMessageDelay(WHAT_CHECK, DELAY_CHECK);
                break;

            case WHAT_REPORT:
                // A forced report sends the current state even though no new id arrived, then
                // restarts both timers.
                removeMessages(WHAT_CHECK);
                enqueueActiveEvent(activeParams);
                PGLog.d("ActiveEvent: [*] force report, blacklist:" + blackListView());
                sendMessageDelay(WHAT_CHECK, DELAY_CHECK);
                sendMessageDelay(WHAT_REPORT, DELAY_REPORT);
                break;
        }
        return true;
    }

    private String blackListView() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < blackList.size(); i++) {
            IdFactory<?> factory = blackList.get(i);
            if (i != 0) {
                sb.append(',');
            }
            sb.append(factory.tag());
        }
        return sb.append(']').toString();
    }

    private void enqueueActiveEvent(Map<String, Object> tempParams) {
        Map<String, Object> params;
        if (tempParams != null) {
            params = new HashMap<>(tempParams);
        } else {
            params = new HashMap<>();
        }

        StringBuilder sb = new StringBuilder();
        // Each factory still pending adds its tag to the joined list and an empty value under its
        // field name. Example: pending tags a and b give "a,b" plus two blank fields.
        for (int i = 0; i < blackList.size(); i++) {
            if (i != 0) {
                sb.append(',');
            }
            IdFactory<?> factory = blackList.get(i);
            sb.append(factory.tag());
            params.put(factory.fieldName(), "");
        }

        params.put(StringUtils.lower("eventValue2"), sb.toString());
        PGLog.d("ActiveEvent:" + params);

        // Only the first report uses the shared first request id; later ones get fresh ids.
        sendActiveEventJson(params, firstActiveEvent ? TLogLazy.firstActiveEventRequestId.getValue() : UuidProvider.newId());
        // Must run before firstActiveEvent is cleared, since it acts only on the first report.
        enqueueDeviceAddOnEvent(firstActiveEvent);
        firstActiveEvent = false;
    }

    private void sendActiveEventJson(Map<String, Object> params, String requestId) {
        QosJoinParams cacheParams = new QosJoinParams();
        cacheParams.setApp("qos");
        cacheParams.setFormat("json");

        // set spread params
        if(LinkDataManager.deeplinkUri != null){
            // When a deep link is present, its parameters are used and the clipboard is not read.
            params.putAll(LinkDataManager.resolveDeepLinkUriParams(DALREMEX.getInstance().getActivity()));
            params.put("isdeeplink", 1);
            params.put("isfrompasteboard", 0);
        }else{
            params.put("deeplinktype", "");
            params.put("isdeeplink", 0);

            // Without a deep link, the clipboard decides isfrompasteboard: 1 when it yields
            // entries, 0 otherwise.
            Map<String, String> clipboardMap = LinkDataManager.resolveClipboardContent(DALREMEX.getInstance().getActivity());
            if(clipboardMap.isEmpty()){
                params.put("isfrompasteboard", 0);
            }else{
                params.putAll(clipboardMap);
                params.put("isfrompasteboard", 1);
            }
        }

        // Makes every key in LOG_KEY_LIST present in the report, blank when no source supplied it.
        for (String key : LinkDataManager.LOG_KEY_LIST) {
            if (!params.containsKey(key)) {
                params.put(key, "");
            }
        }

        // Sent as a cached JSON report under the qos app, with the TLogJson generator and report
        // policy and the encryption request header.
        new TLogReport.Builder("SDKRouterEventActiveJson").cache(true).setCacheType(new TLogJson.TlogQosCacheType(cacheParams, ""))
                .setParameter(params).setParameter(StringUtils.lower("RequestID"), requestId)
                .setTlogGenerator(new TLogJson.TlogAESGenerator()).addHeader(TlogEncrypt.getRequestHeader())
                .setReportQueue(TLogReportQueue.getInstance()).setReportPolicy(new TLogJson.TlogReportPolicy(cacheParams))
                .create().reportTLog();
    }

    private void enqueueDeviceAddOnEvent(boolean first) {
        if (!first) {
            return;
        }

        // Links the add-on event to the first activation report through the same request id.
        String firstActiveRequestId = TLogLazy.firstActiveEventRequestId.getValue();
        TLogReport.newBuilder("SDKRouterEventDeviceAddOn")
                .cache(true)
                .setImportance(Importance.HIGH)
                .setCacheType(TLogGroup.HighImportance)
                .setParameter("requestID2", firstActiveRequestId)
                .create()
                .reportTLog();
    }

    /**
     * As used here, isIntegrated is checked once at registration, and a non-null getIdImmediately
     * means the id is obtained. tag names the factory in logs and in the joined list, and
     * fieldName is the report key left blank while the id is missing.
     */
    public interface IdFactory<T> {
        boolean isIntegrated();

        T getIdImmediately();

        String tag();

        String fieldName();
    }
}
