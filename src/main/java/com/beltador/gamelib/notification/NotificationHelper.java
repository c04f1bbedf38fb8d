/*
 * Schedules, cancels and shows local notifications through AlarmManager broadcasts to
 * PaperNotificationReceiver. addNotification validates the entity and, on API S targets, checks
 * the exact-alarm permission. It then registers a PendingIntent keyed by a random request id and
 * reports either that id or an error through sendCB2Unity on the register URI. Scheduled ids are
 * kept as one comma-joined string under LOCAL_NOTIFICATION in PCPrefer, and cancel and cancelAll
 * rebuild matching PendingIntents from those ids. When an alarm fires, the receiver calls
 * showNotification, which posts the notification with a launch intent that carries the extra
 * string.
 */
package com.beltador.gamelib.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.utils.AppUtil;
import com.beltador.gamelib.utils.ResourceHelper;
import com.beltador.gamelib.utils.Results;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class NotificationHelper {

    /**
     * PCPrefer key under which the ids of scheduled alarms are stored as one joined string.
     */
    private static String LOCAL_NOTIFICATION = "LOCAL_NOTIFICATION";
    /**
     * Separator used both for the stored id list and for the ids string passed to cancel.
     */
    private static String SPLIT = ",";

    /**
     * 添加一个定时通知
     */
    public static void addNotification(NotificationEntity entity) {
        // paramValid runs twice, once to test and once for the message; a message is reported with
        // code -4, and nothing is scheduled.
        if (!TextUtils.isEmpty(entity.paramValid())) {
            BaseResult baseResult = new BaseResult(-4, entity.paramValid());
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/notification/register", baseResult);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) DALREMEX
                .getInstance()
                .getActivity()
                .getSystemService(Context.ALARM_SERVICE);
        // The exact-alarm permission is checked only when the app targets API S or later and the
        // device also runs API S or later; otherwise scheduling goes ahead directly.
        if (AppUtil.getAppInfo().targetSdkVersion >= Build.VERSION_CODES.S
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                addNotificationInternal(alarmManager, entity);
            } else {
                // Code -16 reports that exact alarms are not allowed, and no alarm is set.
                BaseResult result = new BaseResult(-16,
                        "AuthorizationStatusDenied");
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/notification/register", result);
            }
        } else {
            addNotificationInternal(alarmManager, entity);
        }

    }

    private static void addNotificationInternal(AlarmManager alarmManager,
                                                NotificationEntity entity) {
        // Ids are redrawn until one is not already stored, because the id is also the
        // PendingIntent request code: a repeated code with the same action and component would
        // update, and so replace, an existing alarm's PendingIntent.
        int requestId = new Random().nextInt();
        List<String> localRequestId = getLocalList();
        while (localRequestId.contains(String.valueOf(requestId))) {
            requestId = new Random().nextInt();
        }

        Activity activity = DALREMEX.getInstance().getActivity();
        Intent intent = new Intent(activity, PaperNotificationReceiver.class);
        intent.setAction("com.beltador.notification");
        intent.putExtra("title", entity.getTitle());
        intent.putExtra("body", entity.getBody());
        intent.putExtra("extra", entity.getExtra());
        intent.putExtra("smallIconName", entity.getIconName());
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with this code;
        // from API S an explicit mutability flag is required, hence FLAG_IMMUTABLE.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestId, intent, flags);
        // addNotification has already checked that only one of timeInterval and dateTime is in
        // use; as there, a negative timeInterval means unset.
        if (entity.getTimeInterval() >= 0) {
            //当前时间往后推延时多少秒
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The delay is cast to long before multiplying, because 3,000,000 seconds is
                // 3,000,000,000 ms, which exceeds Integer.MAX_VALUE. setExactAndAllowWhileIdle
                // (API M and later) also fires while the device is idle.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 1000 * ((long) entity.getTimeInterval()),
                        pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 1000 * ((long) entity.getTimeInterval()),
                        pendingIntent);
            }

        } else if (!TextUtils.isEmpty(entity.getDateTime().getYear())) {
            //指定日期执行一次
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With a year, getFirstTime does not move a past time forward, and AlarmManager
                // delivers an alarm set in the past right away.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        entity.getDateTime().getFirstTime(),
                        pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        entity.getDateTime().getFirstTime(),
                        pendingIntent);
            }

        } else {
            //指定第一次触发时间，重复执行
            long interval = entity.getDateTime().getInterval();
            // Repeats at the getInterval period, so a weekday component repeats every seven days;
            // on API 19 and later setRepeating delivery is inexact.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    entity.getDateTime().getFirstTime(),
                    interval, pendingIntent);
        }
        // Success is reported with code 0 and the id, and the id is stored only after the alarm is
        // set, so cancel can later find it.
        JSONObject result = new JSONObject();
        result.put("requestId", String.valueOf(requestId));
        DALREMEX.getInstance().sendCB2Unity(
                "papersdk://api/notification/register",
                Results.toJson(0, result.toJSONString(), "requestId", String.valueOf(requestId))
        );
        localRequestId.add(String.valueOf(requestId));
        setLocalList(localRequestId);
    }


    /**
     * 取消指定id的请求
     */
    public static void cancel(String ids) {
        // ids is a comma-separated list. Ids not in the stored list are skipped, so an unknown id
        // is never parsed or cancelled.
        List<String> strings = Arrays.asList(ids.split(SPLIT));
        if (!strings.isEmpty()) {
            List<String> local = getLocalList();
            for (String id : strings) {
                if (local.contains(id)) {
                    cancelNotification(Integer.parseInt(id));
                    // List.remove(Object) is used here, so the id string is removed, not an index.
                    local.remove(id);
                }
            }
            setLocalList(local);
        }
    }

    /**
     * 取消全部请求
     */
    public static void cancelAll() {
        // Each stored id is cancelled first, and then setLocalList(null) clears the stored string.
        for (String id : getLocalList()) {
            cancelNotification(Integer.parseInt(id));
        }
        setLocalList(null);
    }


    /**
     * For cancel to reach the same alarm, this intent must match the one built in
     * addNotificationInternal by action, component and request code; extras play no part in that
     * match.
     */
    private static void cancelNotification(int requestId) {
        Context context = DALREMEX.getInstance().getActivity();
        Intent intent = new Intent(context, PaperNotificationReceiver.class);
        intent.setAction("com.beltador.notification");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, intent, flags);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    public static void showNotification(Context context, String title, String body, String extra,
                                        String smallIconName) {
        // If the package has no launch intent, putExtra throws on null; the exception is logged,
        // and the notification is shown with no tap action.
        PendingIntent intent = null;
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                    context.getPackageName());
            launchIntent.putExtra("extra", extra);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, whose extra is overwritten by the latest call.
            intent = PendingIntent.getActivity(context, 0, launchIntent,
                    flags);
        } catch (Exception e) {
            PGLog.w(e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API O and later, a channel whose id is the package name is created, and creating
            // an existing channel again has no effect; the builder is then bound to that id.
            NotificationChannel notificationChannel =
                    new NotificationChannel(context.getPackageName(), "notification",
                            NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager == null) return;
            notificationManager.createNotificationChannel(notificationChannel);
            int smallIconId = getSmallIconId(context, smallIconName);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, context.getPackageName())
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(smallIconId)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setContentText(body)
                            .setVibrate(new long[]{100, 250, 100, 250, 100, 250})
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setCategory(Notification.CATEGORY_PROMO);
            if (intent != null) {
                builder.setContentIntent(intent);
            }
            // The notification id is always 0, so a new notification replaces one that is still
            // showing.
            notificationManager.notify(0, builder.build());
        } else {
            // Before API O there is no channel; the notification content is otherwise built the
            // same way.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;
            int smallIconId = getSmallIconId(context, smallIconName);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(smallIconId)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setContentText(body)
                            .setVibrate(new long[]{100, 250, 100, 250, 100, 250})
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setCategory(Notification.CATEGORY_PROMO);
            if (intent != null) {
                builder.setContentIntent(intent);
            }
            notificationManager.notify(0, builder.build());
        }
    }


    /**
     * Wraps the result in a new ArrayList, because Arrays.asList alone is fixed-size while callers
     * add and remove ids.
     */
    private static List<String> getLocalList() {
        String list = PCPrefer.getString(LOCAL_NOTIFICATION, "");
        if (TextUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(list.split(SPLIT)));
    }

    /**
     * A null or empty list clears the stored string, which getLocalList then reads back as an
     * empty list.
     */
    private static void setLocalList(List<String> local) {
        if (local == null || local.isEmpty()) {
            PCPrefer.setString(LOCAL_NOTIFICATION, "");
        } else {
            PCPrefer.setString(LOCAL_NOTIFICATION, TextUtils.join(SPLIT, local));
        }
    }

    /**
     * Tries the named drawable, then the paper_app_icon drawable, then a default_icon mipmap, and
     * at each step treats an id of 0 or less as not found.
     */
    private static int getSmallIconId(Context context, String smallIconName) {
        int smallIconId = 0;
        if (!TextUtils.isEmpty(smallIconName)) {
            smallIconId = ResourceHelper.getDrawableId(context, smallIconName);
        }
        if (smallIconId <= 0) {
            smallIconId = ResourceHelper.getDrawableId(context, "paper_app_icon");
        }
        if (smallIconId <= 0) {
            smallIconId = ResourceHelper.getId(context, "default_icon", "mipmap");
        }
        return smallIconId;
    }
}
