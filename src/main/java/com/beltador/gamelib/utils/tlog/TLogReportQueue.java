/*
 * Delivers telemetry reports in the background through a process-wide singleton queue. Reports are
 * held in a side buffer until the first SDKRouterEventActive or SDKRouterEventActiveJson report
 * arrives. That report sets the activated flag and starts a worker thread, then moves the buffer
 * behind it into the main queue. For each report the worker fills the builder's missing options
 * with defaults and runs doReport on the builder's executor. doReport generates and converts the
 * log text, sends it, calls the callback, and caches a failed send when caching is enabled.
 */
package com.beltador.gamelib.utils.tlog;

import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.function.Converter;
import com.beltador.gamelib.model.api.TlogApi;
import com.beltador.gamelib.model.bean.Result;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.tlog.api.IReportQueue;
import com.beltador.gamelib.utils.tlog.api.ITLogGenerator;
import com.beltador.gamelib.utils.tlog.cache.CacheLog;
import com.beltador.gamelib.utils.tlog.cache.TLogGroup;
import com.beltador.gamelib.utils.tlog.cache.TLogType;
import com.beltador.gamelib.utils.tlog.helper.LogTestHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public class TLogReportQueue implements Runnable, IReportQueue {
    public static final Executor defaultExecutor = new SyncExecutor();
    public static final Converter<String, String> defaultLogConverter = new SimpleLogConverter<>();
    public static final TLogReport.ReportPolicy defaultReportPolicy = new RetrofitReportPolicy();
    public static final TLogReport.ReportCallback defaultReportCallback = new SimpleReportCallback();
    public static final ITLogGenerator defaultTlogGenerator = new SimpleTlogGenerator();

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final TLogReportQueue instance = new TLogReportQueue();
    }

    private TLogReportQueue() {
    }

    public static TLogReportQueue getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Main queue, drained by the worker thread; take() blocks while it is empty.
     */
    private final BlockingQueue<TLogReport> Q = new LinkedBlockingQueue<>();
    /**
     * Holds reports that arrive before activation, kept in arrival order.
     */
    private final ConcurrentLinkedQueue<TLogReport> cacheQ = new ConcurrentLinkedQueue<>();

    private volatile boolean activated;

    private volatile EnqueueListener enqueueListener;
    public interface EnqueueListener{
        boolean onDispatchEnqueue(boolean activated, TLogReport report);
    }

    /**
     * Synchronized so the activation step and the transfer of buffered reports cannot interleave
     * with another enqueue. A listener returning false drops the report.
     */
    @Override
    public synchronized void enqueue(TLogReport report) {
        if (enqueueListener != null) {
            if (!enqueueListener.onDispatchEnqueue(activated, report)) {
                return;
            }
        }
        PGLog.d(String.format("tlog enqueue -> %s", report.name));
        if (activated) {
            Q.offer(report);
            return;
        }
        // Activation happens at most once, because the activated flag is never reset in this
        // class; the active report is queued ahead of everything buffered before it.
        if (isSDKRouterEventActive(report)) {
            activated = true;
            start();
            Q.offer(report);
            while (!cacheQ.isEmpty()) {
                Q.add(cacheQ.poll());
            }
        } else  {
            cacheQ.offer(report);
            PGLog.d(String.format("tlog enqueue -> %s, cache size=%d", report.name, cacheQ.size()));
        }

    }

    public void setEnqueueListener(EnqueueListener enqueueListener) {
        this.enqueueListener = enqueueListener;
    }

    private void start() {
        Thread thread = new Thread(this, "tlog report");
        thread.start();
    }

    @Override
    public void run() {
        // Loops for the rest of the process once activated; an interrupt is only logged and the
        // next take() follows.
        while (activated) {
            try {
                TLogReport report = Q.take();
                TLogReport.Builder builder = report.builder;
                checkBuilder(builder);
                PGLog.d("tlog dequeue <-" + report.name);
                // With the default SyncExecutor the send runs on this worker thread, so reports go
                // out one at a time in queue order; a custom executor can run them concurrently.
                builder.executor.execute(() -> doReport(report, builder));
            } catch (InterruptedException e) {
                PGLog.w(e);
            }
        }
    }

    /**
     * Fills unset options in place on the report's own builder, which is why it is synchronized.
     */
    private static synchronized void checkBuilder(TLogReport.Builder builder) {
        if (builder.executor == null) {
            builder.executor = defaultExecutor;
        }
        if (builder.logConverter == null) {
            builder.logConverter = defaultLogConverter;
        }
        if (builder.reportPolicy == null) {
            builder.reportPolicy = defaultReportPolicy;
        }
        if (builder.reportCallback == null) {
            builder.reportCallback = defaultReportCallback;
        }
        if (builder.tlogGenerator == null) {
            builder.tlogGenerator = defaultTlogGenerator;
        }
        // HIGH importance overrides any cache type set by the caller and turns caching on.
        if (builder.importance == Importance.HIGH) {
            builder.type = TLogGroup.HighImportance;
            builder.cache(true);
        }
    }

    /**
     * Order matters: beforeTLog, then generation, test send, afterTLog, conversion, then the send
     * with the builder's headers. A thrown exception at any step marks the send failed and skips
     * the remaining steps.
     */
    private void doReport(TLogReport report, TLogReport.Builder builder) {
        boolean failed = false;
        Result result = null;
        Throwable throwable = null;
        String log = null;
        HashMap<String, String> headers = builder.header;
        try {
            Converter<String, String> converter = builder.logConverter;
            converter.beforeTLog(report);
            log = builder.tlogGenerator.create(report);
            PGLog.d(log);
            LogTestHelper.sendTestLogGet(log);
            converter.afterTLog(report);
            log = converter.apply(log);
            PGLog.d(log);
            result = builder.reportPolicy.doReport(headers, log);
            failed = Results.isError(result);
            // A successful send prompts a recheck of every cached failed log.
            if (Results.isSuccess(result)) {
                TLogReport.checkCachedLog();
            }
        } catch (Throwable e) {
            PGLog.w(e);
            throwable = e;
            failed = true;
        }
        builder.reportCallback.onResponse(result, throwable);
        // The callback runs on success and failure alike; caching happens only afterwards. If
        // generation threw, the cached log is null.
        if (builder.needCache && failed) {
            TLogType cacheType = builder.type;
            CacheLog cacheLog = new CacheLog(cacheType.router(), log);
            cacheLog.setHeaders(headers);
            TLogReport.cache(cacheType, cacheLog);
        }
    }

    /**
     * Compares against the exact case-sensitive names, unlike the lowercased lookup in
     * TLogReport.create.
     */
    private static boolean isSDKRouterEventActive(TLogReport report) {
        return TLogReport.TLog_SDKRouterEventActive.equals(report.name) || TLogReport.TLog_SDKRouterEventActiveJson.equals(report.name);
    }

    static class SimpleLogConverter<T> implements Converter<T, T> {
        @Override
        public T apply(T t) {
            return t;
        }
    }

    static class SimpleReportCallback implements TLogReport.ReportCallback {
        @Override
        public void onResponse(Result result, Throwable throwable) {
        }
    }

    /**
     * Posts to the URL taken from DALREMEX and blocks the calling thread until the first response
     * arrives.
     */
    static class RetrofitReportPolicy implements TLogReport.ReportPolicy {
        @Override
        public Result doReport(Map<String, String> headers, String log) {
            String logUrl = DALREMEX.getInstance().getTlogUrl();
            return RetrofitClient.create(TlogApi.class).post(headers, logUrl, log).blockingFirst();
        }
    }

    static class SimpleTlogGenerator implements ITLogGenerator {
        @Override
        public String create(TLogReport report) {
            return report.getLog();
        }
    }

    /**
     * Runs the command immediately on the caller's thread.
     */
    private static class SyncExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }
}
