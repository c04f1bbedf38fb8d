/*
 * Shows the game's download progress as a foreground-service notification. The static entry points
 * turn a progress value into an intent whose STATE extra holds an Action code, and onStartCommand
 * turns each intent into a startForeground, a progress update, a completion notice or a stop. The
 * static isCalled flag gates the service: until notifyTest or registerDownloadCallback sets it,
 * every start of the service only foregrounds and then stops itself. Progress comes either pushed
 * through notifyTest or pulled by the polling runnable from a registered IDownload, and a
 * fore/background listener issues a STOP once the app returns to the foreground.
 */
package com.beltador.gamelib.utils.download;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.MainThreadUtil;
import com.dalmeto.sdk.base.utils.ParseTypeUtils;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.gamelib.utils.Results;

/**
 * 开启下载通知
 */
public class DownloadService extends Service {
    /**
     * Polling period in milliseconds for the runnable, so a registered callback is read about once
     * per second.
     */
    private static final int DOWNLOAD_CALLBACK_INTERVAL = 1000;
    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Intent extra keys: STATE carries one of the Action codes, and NOTIFICATION_PROGRESS carries
     * the percentage for UPDATE_PROGRESS.
     */
    private static final String STATE = "STATE";
    private static final String NOTIFICATION_PROGRESS = "NOTIFICATION_PROGRESS";
    private static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    private static final String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";

    /**
     * Set to true by notifyTest and registerDownloadCallback, and nothing in this class sets it
     * back to false. It is volatile so that the service callbacks see a write made on another
     * thread.
     */
    private static volatile boolean isCalled = false;
    /**
     * Created lazily on the current thread's looper by notifyProgress and set to null by
     * clearForeBackgroundListener; the foreground listener posts its STOP through it.
     */
    private static Handler handler;
    private static volatile PcActivityManager.OnForeBackground foreBackgroundListener;

    /**
     * Polled by runnable; unregisterDownloadCallback and registerDownloadCallback(null) both leave
     * it null, which ends the polling loop at its next run.
     */
    private static IDownload iDownloadCallback;
    /**
     * Each run reads the game's progress, forwards it only when the app is in the background, and
     * reschedules itself while progress is below 100. For example, 42 is forwarded and polled
     * again after 1000 ms, while 100 is forwarded once and polling ends.
     */
    private static final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            PGLog.d(TAG + "  callback from game");
            if (iDownloadCallback != null) {
                int progress = iDownloadCallback.getProgress();
                PGLog.d(TAG + "  progress from game: " + progress);
                notifyProgressWhenBackground(progress);
                if (progress < 100) {
                    MainThreadUtil.postDelayed(runnable, DOWNLOAD_CALLBACK_INTERVAL);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        PGLog.d(TAG + " onCreate startForeground");
        DownloadNotificationUtils.createNotificationChannel(this);
        // On Android O and later, a service started with startForegroundService must call
        // startForeground promptly, so this happens before the isCalled gate even when the service
        // is about to stop.
        startForeground(
                DownloadNotificationUtils.getNotificationId(),
                DownloadNotificationUtils.createProgressNotification(this));
        if (!isCalled) {
            PGLog.d(TAG + " onCreate stopSelf");
            // Removes the foreground notification before stopping; below N only stopSelf runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(true);
            }
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    /**
     * 初始化通知标题内容
     */
    public static void notify(String cb, String params) {
        // Reads four strings from the game's JSON and hands them to DownloadNotificationUtils, the
        // downloading title and body first and the title and body pair second, then acknowledges
        // the callback id with success.
        JSONObject jsonObject = JSON.parseObject(params);
        String notificationTitle = ParseTypeUtils.getString(jsonObject, "title", true);
        String notificationContent = ParseTypeUtils.getString(jsonObject, "body", true);
        String notificationProgressTitle = ParseTypeUtils.getString(jsonObject, "downloadingTitle", true);
        String notificationProgressContent = ParseTypeUtils.getString(jsonObject, "downloadingBody", true);
        DownloadNotificationUtils.init(notificationProgressTitle,
                notificationProgressContent, notificationTitle, notificationContent);
        DALREMEX.getInstance().sendCB2Unity(cb, Results.success());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no STATE to act on, so nothing is shown.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // The default of 0 matches no Action, so an intent without STATE passes the gate, falls
        // through every branch and does nothing more.
        int state = intent.getIntExtra(STATE, 0);
        PGLog.d(TAG + " state=" + state);

        // 如果没有初始化配置直接取消service
        if (!isCalled) {
            // Still foregrounds before stopping, for the same startForegroundService requirement
            // as in onCreate.
            startForeground(
                    DownloadNotificationUtils.getNotificationId(),
                    DownloadNotificationUtils.createProgressNotification(this));
            PGLog.d(TAG + " onStartCommand stopSelf");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(true);
            }
            stopSelf();
            return START_NOT_STICKY;
        }

        if (state == Action.START) {
            startForeground(
                    DownloadNotificationUtils.getNotificationId(),
                    DownloadNotificationUtils.createProgressNotification(this));
            PGLog.d(TAG + " start");
        } else if (state == Action.UPDATE_PROGRESS) {
            // Negative values are clamped to 0, e.g. -5 becomes 0, while values above 100 pass
            // through unchanged.
            int progress = intent.getIntExtra(NOTIFICATION_PROGRESS, 0);
            if(progress < 0) {
                progress = 0;
            }
            Notification notification = DownloadNotificationUtils.createProgressNotification(this, progress);
            startForeground(DownloadNotificationUtils.getNotificationId(), notification);
            DownloadNotificationUtils.notifyProgress(this, progress);
            PGLog.d(TAG + " show notification, progress: " + progress);
        } else if (state == Action.FINISH) {
            // Switches the foreground notification to 100 before removing it. notifyCompleted runs
            // after stopForeground(true) has cleared the foreground notification, so the
            // completion notice is posted afterwards rather than removed along with it.
            startForeground(
                    DownloadNotificationUtils.getNotificationId(),
                    DownloadNotificationUtils.createProgressNotification(this, 100));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(true);
            }
            stopSelf();
            DownloadNotificationUtils.notifyCompleted(this);
            PGLog.d(TAG + " show notification completely");
        } else if (state == Action.STOP) {
            // STOP still calls startForeground first, because it arrives through
            // startForegroundService like every other action.
            startForeground(
                    DownloadNotificationUtils.getNotificationId(),
                    DownloadNotificationUtils.createProgressNotification(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(true);
            }
            stopSelf();
            PGLog.d(TAG + " stop");
        }
        return START_NOT_STICKY;
    }

    /**
     * Values of the STATE extra; 0 is deliberately none of them.
     */
    private static final class Action {
        private static final int START = 1;
        private static final int UPDATE_PROGRESS = 2;
        private static final int FINISH = 3;
        private static final int STOP = 4;
    }

    // 测试通知是否被调用 SDK
    public static void notifyTest(String callbackId, String params) {
        // Besides pushing a progress value, this enables the service by setting isCalled before
        // notifyProgress sends any intent.
        JSONObject jsonObject = JSON.parseObject(params);
        int progress = ParseTypeUtils.getInt(jsonObject, "progress");
        isCalled = true;
        notifyProgress(progress);
        DALREMEX.getInstance().sendCB2Unity(callbackId, Results.success());
    }

    /**
     * 清除通知
     */
    public static void clearNotification(String callbackId, String params) {
        // Sends a STOP intent rather than calling stopService, so a service that is not running is
        // created only to stop again.
        stopService(DALREMEX.getInstance().getApplication());
        DALREMEX.getInstance().sendCB2Unity(callbackId, Results.success());
    }

    /**
     * 游戏方注册下载进度callback，服务每隔一段时间主动从callback获取进度
     */
    public static void registerDownloadCallback(IDownload iDownloadCallback) {
        // Enables the service and restarts polling. Removing any pending run first keeps only one
        // polling loop alive. A null argument clears the stored callback without removing a
        // pending run, and that run then sees null and does not reschedule.
        PGLog.d(TAG + " registerDownloadCallback");
        isCalled = true;
        DownloadService.iDownloadCallback = iDownloadCallback;
        if (iDownloadCallback != null) {
            MainThreadUtil.remove(runnable);
            MainThreadUtil.postDelayed(runnable, DOWNLOAD_CALLBACK_INTERVAL);
        }
    }

    /**
     * 清除下载进度监听
     */
    public static void unregisterDownloadCallback() {
        PGLog.d(TAG + " unregisterDownloadCallback");
        // Cancels the next poll; a run already executing finishes its current notification.
        MainThreadUtil.remove(runnable);
        iDownloadCallback = null;
    }

    /**
     * 仅当游戏在后台时通知进度
     */
    public static void notifyProgressWhenBackground(int progress) {
        // Used by the polling runnable so that the notification only tracks progress while the app
        // is not in the foreground.
        if (PcActivityManager.isInBackground()) {
            notifyProgress(progress);
        }
    }

    /**
     * 通知进度
     */
    public static void notifyProgress(int progress) {
        // Captures the looper of the first caller after each clear; the listener's STOP is posted
        // to this handler.
        if (null == handler) {
            handler = new Handler(Looper.myLooper());
        }

        // 0 to 99 updates the notification and ensures the listener is registered; exactly 100
        // shows completion and drops the listener. Negative values and values above 100, e.g. 150,
        // send nothing.
        if (progress >= 0 && progress < 100) {
            updateProgress(DALREMEX.getInstance().getApplication(), progress);
            initForeBackgroundListener();
        } else if (progress == 100) {
            showFinish(DALREMEX.getInstance().getApplication());
            clearForeBackgroundListener();
        }
    }

    /**
     * 监听app前后台的生命周期，作用是当回到前台时，关闭通知栏的进度条
     */
    private static void initForeBackgroundListener() {
        // Registered at most once per download. When the app comes back to the foreground, a STOP
        // is posted through handler. The handler check guards against the listener firing after
        // clearForeBackgroundListener.
        if (null == foreBackgroundListener) {
            foreBackgroundListener = new PcActivityManager.OnForeBackground() {
                @Override
                public void onForeBackground(boolean hasForeground) {
                    if (hasForeground && null != handler) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopService(DALREMEX.getInstance().getApplication());
                            }
                        });
                    }
                }
            };
            PcActivityManager.register(foreBackgroundListener);
        }
    }

    /**
     * Unregisters the listener and drops the handler together, so the next notifyProgress creates
     * a fresh handler on its caller's looper. When no listener is registered, the handler is kept.
     */
    private static void clearForeBackgroundListener() {
        if (null != foreBackgroundListener) {
            PcActivityManager.remove(foreBackgroundListener);
            foreBackgroundListener = null;

            handler = null;
        }
    }

    /**
     * 显示下载通知
     */
    public static void start(Context context) {
        // On O and later, any exception from startForegroundService is logged and swallowed, so a
        // refused start leaves no notification and raises nothing to the caller.
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(STATE, Action.START);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(intent);
            } catch (Exception e) {
                PGLog.e(TAG + " cannot start download service", e);
            }
        } else {
            context.startService(intent);
        }
    }

    /**
     * 更新通知进度，如果第一次调用service没有初始化，则创建
     */
    public static void updateProgress(Context context, int progress) {
        // Starting the service creates it if it is not running, in which case onCreate runs its
        // isCalled gate before this intent is handled.
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(NOTIFICATION_PROGRESS, progress);
        intent.putExtra(STATE, Action.UPDATE_PROGRESS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(intent);
            } catch (Exception e) {
                PGLog.e(TAG + " download service update progress failed", e);
            }
        } else {
            context.startService(intent);
        }
    }

    /**
     * Sends FINISH; onStartCommand then posts the completion notice and stops the service.
     */
    public static void showFinish(Context context) {
        PGLog.d(" show finish");
        Intent i = new Intent(context, DownloadService.class);
        i.putExtra(STATE, Action.FINISH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(i);
            } catch (Exception e) {
                e.printStackTrace();
                PGLog.e(TAG + " showFinish failed", e);
            }
        } else {
            context.startService(i);
        }
    }

    /**
     * 关闭通知
     */
    private static void stopService(Context context) {
        // Delivered as a start intent carrying STOP, which onStartCommand handles by removing the
        // foreground notification and stopping.
        Intent i = new Intent(context, DownloadService.class);
        i.putExtra(STATE, Action.STOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(i);
            } catch (Exception e) {
                e.printStackTrace();
                PGLog.e(TAG + " stop failed", e);
            }
        } else {
            context.startService(i);
        }
    }
}
