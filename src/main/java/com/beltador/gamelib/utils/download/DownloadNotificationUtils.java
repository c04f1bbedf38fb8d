/*
 * Builds and posts the download service's notifications on one channel. Posting always uses the
 * fixed id from getNotificationId, so a progress, completed or paused notice replaces the one
 * before it, and cancel removes whichever is shown. Texts come from init when non-empty, otherwise
 * from string resources looked up by name through ResourceHelper. An icon id of 0 falls back to a
 * platform arrow drawable. createNotification is the shared builder behind notify,
 * createProgressNotification and createCompletedNotification. On Android O and later
 * createNotificationChannel should have run before posting, since the builders target
 * NOTIFICATION_CHANNEL_ID.
 */
package com.beltador.gamelib.utils.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.ResourceHelper;

import java.util.Locale;

public class DownloadNotificationUtils {

    public static final String NOTIFICATION_CHANNEL_ID = "dalremex_download_service_channel";
    public static final String NOTIFICATION_CHANNEL_NAME = "download service";
    /**
     * These stay null until init runs, and TextUtils.isEmpty treats null as empty, so the resource
     * texts are used.
     */
    private static String downloadingTitle;
    private static String downloadingBody;
    private static String completedTitle;
    private static String completedBody;



    /**
     * Only non-empty values take effect; passing null or "" for one text keeps its resource
     * fallback.
     */
    static void init(String title, String body, String completed, String completedBody){
        downloadingTitle = title;
        downloadingBody = body;
        DownloadNotificationUtils.completedTitle = completed;
        DownloadNotificationUtils.completedBody = completedBody;
    }

    /**
     * Unlike createNotification, this sets no tap intent and no progress bar, and it uses its own
     * resource names.
     */
    public static Notification buildForegroundNotification(Context context){

        String title = ResourceHelper.getString(context, "beltador_download_service_foreground_notification_title");
        String content = ResourceHelper.getString(context, "beltador_download_service_foreground_notification_content");
        int iconId = ResourceHelper.getDrawableId(context, "beltador_download_service_small_icon");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DownloadNotificationUtils.NOTIFICATION_CHANNEL_ID);

        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(iconId == 0? android.R.drawable.arrow_down_float : iconId);
        return builder.build();

    }

    private static String getDownloadingTitle(Context context){
        String title = downloadingTitle;
        if(TextUtils.isEmpty(title)){
            title = ResourceHelper.getString(context, "dalremex_download_progress_title");
        }
        return title;
    }

    /**
     * A body from init is returned as is, without the progress. The resource body is a format with
     * one argument, e.g. progress 42 fills it with "42%".
     */
    private static String getDownloadingBody(Context context, int progress){
        String body = downloadingBody;
        if(TextUtils.isEmpty(body)){
            body = ResourceHelper.getString(context, "dalremex_download_progress_content");
            body = String.format(Locale.CHINA, body, progress + "%");
        }
        return body;
    }

    /**
     * Progress is drawn against a maximum of 100; a negative value posts the text without a bar.
     */
    public static void notifyProgress(Context context, int progress) {
        PGLog.d("notifyProgress " + progress );
        notify(context,
                getDownloadingTitle(context),
                getDownloadingBody(context, progress),
                ResourceHelper.getDrawableId(context, "beltador_download_service_small_icon"),
                progress);
    }

    public static Notification createProgressNotification(Context context){
        return createProgressNotification(context, 0);
    }

    public static Notification createProgressNotification(Context context, int progress){
        return createNotification(context,
                getDownloadingTitle(context),
                getDownloadingBody(context, progress),
                ResourceHelper.getDrawableId(context, "beltador_download_service_small_icon"),
                progress);
    }

    /**
     * Uses the init texts when set, unlike createCompletedNotification, which always reads the
     * resources.
     */
    public static void notifyCompleted(Context context){

        String title = completedTitle;
        if(TextUtils.isEmpty(title)){
            title = ResourceHelper.getString(context, "beltador_download_service_notification_completed_title");
        }
        String body = completedBody;
        if(TextUtils.isEmpty(body)){
            body = ResourceHelper.getString(context, "beltador_download_service_notification_completed_content");
        }

        notify(context, (title),
                body ,
                ResourceHelper.getDrawableId(context, "beltador_download_service_small_icon"));
    }

    public static Notification createCompletedNotification(Context context){

        String title = ResourceHelper.getString(context, "beltador_download_service_notification_completed_title");
        String body = ResourceHelper.getString(context, "beltador_download_service_notification_completed_content");

        return createNotification(context, title,
                body,
                ResourceHelper.getDrawableId(context, "beltador_download_service_small_icon"), -1);
    }

    static void notifyPauseBecauseNetwork() {
        // Takes the application from DALREMEX, so the SDK instance must already hold one.
        Application context = DALREMEX.getInstance().getApplication();
        String title = ResourceHelper.getString(context, "dalremex_download_pause_without_wifi_notification_title");
        String body = ResourceHelper.getString(context, "dalremex_download_pause_without_wifi_notification_content");

        notify(context, title,
                body,
                ResourceHelper.getDrawableId(context, "beltador_download_service_small_icon"));
    }

    public static void notify(Context context, String title, String body, int iconId) {
        notify(context, title, body, iconId, -1);
    }

    public static Notification createNotification(Context context, String title, String body, int iconId, int progress){

        PendingIntent pendingIntent;
        Intent intent;
        // Tapping the notification opens the app's launch activity.
        intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses and refreshes the same
        // PendingIntent. Android 12 (S) and later require a mutability flag, hence FLAG_IMMUTABLE.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);

        // The channel-aware platform builder exists only from Android O; older versions use the
        // compat builder with the same settings.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, DownloadNotificationUtils.NOTIFICATION_CHANNEL_ID);

            builder.setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(iconId == 0? android.R.drawable.arrow_down_float : iconId)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);

            if(progress >= 0){
                builder.setProgress(100, progress, false);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Makes the notification appear at once when it backs a foreground service,
                // instead of being deferred.
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }
            return builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DownloadNotificationUtils.NOTIFICATION_CHANNEL_ID);

            builder.setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(iconId == 0? android.R.drawable.arrow_down_float : iconId)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
            if(progress >= 0){
                builder.setProgress(100, progress, false);
            }
            return builder.build();
        }
    }

    public static void createNotificationChannel(Context context) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager == null){
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Returns early if the channel already exists, so the method can be called on every
            // start without recreating it.
            NotificationChannel channel = manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if(channel != null){
                return;
            }
            PGLog.d("create notification channel");
            // IMPORTANCE_LOW shows the notification without sound.
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    private static void notify(Context context, String title, String body, int iconId, int progress) {

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager == null){
            return;
        }
        // The same id on each post replaces the existing notification.
        int notificationId = getNotificationId();

        Notification notification = createNotification(context, title, body, iconId, progress);

        manager.notify(notificationId, notification);

    }

    public static void cancel(Context context){
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager == null){
            return;
        }
        manager.cancel(getNotificationId());
    }

    /**
     * notify and cancel share this value, so cancel removes only what notify posted.
     */
    public static int getNotificationId(){
        return 1001;
    }

}
