/*
 * Wraps two notification tasks across OS levels: asking whether the app may post notifications,
 * and opening the screen where the user can change that. Both use the application context from
 * DALREMEX when given null.
 */
package com.beltador.gamelib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.beltador.gamelib.DALREMEX;

/**
 * Notification switches across OS levels. A null context means the application's.
 */
public class CompatUtil {

    public static boolean isNotificationEnabled(Context context) {
        if (context == null) {
            context = DALREMEX.getInstance().getApplication();
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The app's notification settings page (26+), else its details page.
     */
    public static void openNotificationSettings(Context context) {
        if (context == null) {
            context = DALREMEX.getInstance().getApplication();
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // From API 26 the notification settings screen takes the package as an extra rather
            // than as data.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Starting an activity from a non-Activity context, such as the application fallback,
        // needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
