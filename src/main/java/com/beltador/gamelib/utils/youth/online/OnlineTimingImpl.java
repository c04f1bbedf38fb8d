/*
 * Reports a logged-in player's online duration to the server on a timer for anti-addiction checks,
 * and forwards each report result to Unity. Lifecycle events funnel into two methods. Foreground,
 * login, enter game and start timing call onStartReportDuration, which starts a fixed-rate report
 * timer only when canReport passes. Their opposites call onStopReportDuration, which queues one
 * final stop report on a single-thread executor and shuts both timers down. Each report blocks on
 * a Flowable and turns any exception into an error YouthResult. The singleton is built lazily by
 * instance(), which also hooks foreground changes and picks the report period from server config.
 */
package com.beltador.gamelib.utils.youth.online;

import com.alibaba.fastjson.JSON;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.exception.SdkException;
import com.beltador.gamelib.model.bean.AuthLoginResult;
import com.beltador.gamelib.model.bean.ServerConfig;
import com.beltador.gamelib.model.bean.result.YouthResult;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.ThreadPoolUtil;

import io.reactivex.Flowable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OnlineTimingImpl implements IOnlineTiming {
    // 默认上报间隔：300秒
    public static final long DEFAULT_REPORT_PERIOD = TimeUnit.SECONDS.toMillis(300);
    // 受限制时的上报周期
    public static final long DEFAULT_LIMITED_REPORT_PERIOD = TimeUnit.SECONDS.toMillis(60);

    /**
     * Held in milliseconds like the other constants, so this is 1000 ms.
     */
    public static final long DEFAULT_WILL_LIMITED_DELAY = TimeUnit.SECONDS.toMillis(1);

    /**
     * At most one worker with an unbounded queue: with zero core threads the pool still starts a
     * thread when none is alive, so queued stop reports run one at a time in submission order, and
     * the idle thread exits after 10 minutes.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
    /**
     * Synchronized because RetryTask removes itself from worker threads while onEnterGame clears
     * the list from the caller's thread.
     */
    private final List<RetryTask> tasks = Collections.synchronizedList(new ArrayList<>());

    /**
     * One duration report that resubmits itself on failure; the Flowable is built once in the
     * constructor and reused on each attempt.
     */
    private static class RetryTask implements Callable<YouthResult> {
        public final int RETRY_MAX = 3;
        public final long online;
        public int retry;
        private final Flowable<YouthResult> flowable;
        private volatile ExecutorService retryExecutor;

        public RetryTask(long online) {
            this.online = online;
            flowable = PCUser.getInstance().createDurationReport(online);
        }

        /**
         * Retries depend on this entry point: if call() runs without it, retryExecutor stays null
         * and only one attempt is made.
         */
        public Future<YouthResult> submitToRetry(ExecutorService retryExecutor) {
            this.retryExecutor = retryExecutor;
            return retryExecutor.submit(this);
        }

        @Override
        public YouthResult call() {
            log("submit task: online=%d, retry=%d", online, retry);
            YouthResult result = OnlineTimingImpl.call(flowable);
            if (Results.isSuccess(result)) {
                // Success removes the task through the static thiz, so this relies on init()
                // having run.
                thiz.tasks.remove(this);
            } else {
                // retry counts failures: the first and second failures give retry 1 and 2, both
                // below 3, and resubmit; the third gives 3 and stops, so at most three attempts
                // run.
                if (retryExecutor != null && ++retry < RETRY_MAX) {
                    retryExecutor.submit(this);
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return String.format(Locale.CHINA, "online=%d, retry=%d", online, retry);
        }
    }

    class Reportable extends OnlineReportTask {
        // A stop report is for the login held when it is asked for: PCUser.logout clears the
        // login right after asking for the last report.
        private final AuthLoginResult stopAuth;

        public Reportable(boolean isStop) {
            super(isStop);
            stopAuth = isStop ? PCUser.getInstance().getAuth() : null;
        }

        @Override
        protected void log(String format, Object... args) {
            OnlineTimingImpl.log(format, args);
        }

        /**
         * 上报成功时，检查是否有限制或者倒计时
         *
         * @return true: 上报成功
         */
        @Override
        protected boolean onReportSuccess(long online) {
            // Stop reports use the login captured at construction, so they still send after logout
            // has cleared the current auth; other reports read the auth at send time.
            YouthResult result = stopAuth != null ? call(PCUser.getInstance().createDurationReport(stopAuth, online)) : call(online);
            checkLimitedOrWill(result);
            // Every result, success or error, goes to Unity as JSON under the anti-addiction
            // route, after the limit check.
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/antiaddiction", JSON.toJSONString(result));
            return Results.isSuccess(result);
        }

        protected void checkLimitedOrWill(YouthResult result) {
            // Once reporting is no longer allowed (anti-addiction closed, background, logged out,
            // game not entered or timing stopped), any limited timer is shut down.
            if (!canReport()) {
                stopLimitedTimer();
                return;
            }

            if (Results.isError(result)) {
            }
        }
    }

    class WillLimitedReportable extends Reportable {

        public WillLimitedReportable(boolean isStop) {
            super(isStop);
        }

        @Override
        protected boolean onReportSuccess(long online) {
            YouthResult result = call(online);
            // Code -13 sets loginban to 1 before the result is checked and forwarded, so Unity
            // receives that flag with this code.
            if (Results.hasSameCode(result, -13)) {
                result.setLoginban(1);
            }
            checkLimitedOrWill(result);
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/antiaddiction", JSON.toJSONString(result));
            return Results.isSuccess(result);
        }
    }

    private static YouthResult call(long online) {
        return call(PCUser.getInstance().createDurationReport(online));
    }

    /**
     * blockingFirst waits on the calling thread for the first item; any Throwable, including an
     * empty stream, becomes an error YouthResult from Results.error, so neither overload throws.
     */
    private static YouthResult call(Flowable<? extends YouthResult> flowable) {
        try {
            return flowable.blockingFirst();
        } catch (Throwable t) {
            return Results.error(new YouthResult(), t);
        }
    }

    /**
     * Read only when a report timer is created; changing it does not reschedule a timer that is
     * already running.
     */
    private static volatile long reportPeriod = DEFAULT_REPORT_PERIOD;
    public static void setReportPeriod(long reportPeriod) {
        // Zero or negative periods are rejected because scheduleAtFixedRate would throw on them.
        if (reportPeriod <= 0) {
            throw new SdkException("在线时长上报周期 %d <= 0:", reportPeriod);
        }
        OnlineTimingImpl.reportPeriod = reportPeriod;
    }

    private volatile boolean isEnterGame;// 是否进入游戏
    private volatile boolean isStartTiming;// 是否开始计时

    private ScheduledExecutorService reportTimer;
    private ScheduledExecutorService limitedTimer;

    private OnlineTimingImpl() {

    }

    @Override
    public void onForeground() {
        onStartReportDuration();
    }

    @Override
    public void onBackground() {
        onStopReportDuration();
    }

    @Override
    public void onLogin() {
        onStartReportDuration();
    }

    @Override
    public void onLogout() {
        onStopReportDuration();
    }

    @Override
    public void onEnterGame() {
        isEnterGame = true;
        // 进入游戏时自动设置开始计时
        isStartTiming = true;
        // Pending retry tasks from an earlier session are dropped before timing restarts.
        tasks.clear();
        onStartReportDuration();
    }

    @Override
    public void onExitGame() {
        // The stop report is queued while isEnterGame and isStartTiming are still true; both flags
        // are cleared only afterwards.
        onStopReportDuration();
        isEnterGame = false;
        isStartTiming = false;
    }

    @Override
    public void onStartTiming() {
        isStartTiming = true;
        onStartReportDuration();
    }

    @Override
    public void onStopTiming() {
        onStopReportDuration();
        isStartTiming = false;
    }

    public void onStartReportDuration() {
        // If any condition fails the timer stays off until a later start event checks again.
        if (!canReport()) return;

        startReportTimer(new Reportable(false) {
            @Override
            protected void doFetch() {
                doReport(0);
            }
        });
    }

    public void onStopReportDuration() {
        // 每当该接口被调用后，立即上报在线时长
        executor.execute(new Reportable(true));
        // The stop report is queued before the timers are shut down, so it runs on its own
        // executor regardless of them.
        stopReportTimer();
        stopLimitedTimer();
    }

    /**
     * All four checks must pass: anti-addiction enabled, a login present with the app in the
     * foreground, the game entered and timing started; the first one that fails is logged.
     */
    private boolean canReport() {
        if (ServerConfig.isAntiAddictionClosed()) {
            log("ServerConfig.ps_anti_addiction_open != 1");
            return false;
        }

        boolean authentication = PCUser.getInstance().getAuth() != null;
        boolean isAppInForeground = PcActivityManager.isInForeground();
        if (!isAppInForeground || !authentication) {
            log("foreground:%s, login:%s", isAppInForeground, authentication);
            return false;
        }
        if (!isEnterGame) {
            log("isEnterGame=false");
            return false;
        }
        if (!isStartTiming) {
            log("isStartTiming=false");
            return false;
        }

        return true;
    }

    /**
     * A timer that is already running is kept, so repeated start events neither duplicate reports
     * nor reset the schedule; the first report fires at once (delay 0), then every reportPeriod
     * ms, e.g. every 300000 ms by default.
     */
    private synchronized void startReportTimer(Runnable runnable) {
        stopLimitedTimer();

        if (reportTimer == null || reportTimer.isShutdown()) {
            reportTimer = new ScheduledThreadPoolExecutor(1, new ThreadPoolUtil.SimpleThreadFactory("normal"));
            reportTimer.scheduleAtFixedRate(runnable, 0, reportPeriod, TimeUnit.MILLISECONDS);
            log("report period: %ds", TimeUnit.MILLISECONDS.toSeconds(reportPeriod));
        }
    }

    private synchronized void stopReportTimer() {
        if (reportTimer != null && !reportTimer.isShutdown()) {
            reportTimer.shutdown();
            reportTimer = null;
        }
    }

    /**
     * Shuts down both timers and hands back a fresh single-thread limited timer on every call.
     */
    private synchronized ScheduledExecutorService getLimitedTimer() {
        stopReportTimer();
        stopLimitedTimer();
        limitedTimer = new ScheduledThreadPoolExecutor(1, new ThreadPoolUtil.SimpleThreadFactory("limited"));
        return limitedTimer;
    }

    private synchronized void stopLimitedTimer() {
        if (limitedTimer != null && !limitedTimer.isShutdown()) {
            limitedTimer.shutdown();
        }
        // Nulled unconditionally, unlike stopReportTimer, so after this call the field never holds
        // a shut-down executor.
        limitedTimer = null;
    }

    //-------------------------------------------------------------------------
    private static IOnlineTiming instance;
    private static OnlineTimingImpl thiz;

    /**
     * Synchronized so concurrent first calls run init() only once.
     */
    public static synchronized IOnlineTiming instance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    private static void init() {
        thiz = new OnlineTimingImpl();

        instance = thiz;

        if (DALREMEX.getInstance().isDebugMode()) {
            // In debug mode callers get a proxy that logs each interface method name before
            // invoking it on thiz; thiz stays the real object that RetryTask uses.
            instance = (IOnlineTiming) Proxy.newProxyInstance(IOnlineTiming.class.getClassLoader(), new Class[]{IOnlineTiming.class}, (proxy, method, args) -> {
                log(method.getName());
                return method.invoke(thiz, args);
            });
        }

        // 注册监听前台后台
        PcActivityManager.register(hasForeground -> {
            if (hasForeground) {
                // Routed through instance so foreground changes also pass through the debug proxy.
                instance.onForeground();
            } else {
                instance.onBackground();
            }
        });

        long reportPeriod = 0;

        ServerConfig config = DALREMEX.getInstance().getServerConfig();
        if (config != null) {
            // Negative config values are clamped to 0, which then falls back below: 120 s gives
            // 120000 ms, while 0 or no config keeps the current static period (300000 ms unless
            // setReportPeriod ran earlier).
            long seconds = Math.max(0, config.getAntiAddictionReportPeriod());// 秒
            reportPeriod = TimeUnit.SECONDS.toMillis(seconds);// 毫秒
        }

        if (reportPeriod <= 0) {
            reportPeriod = OnlineTimingImpl.reportPeriod;
        }

        setReportPeriod(reportPeriod);
    }

    private static void log(String format, Object... args) {
        // Each debug line ends with the current thread, showing which timer or executor produced
        // it.
        PGLog.d(".........." + String.format(format, args) + "\t\t(" + Thread.currentThread() + ")");
    }
}
