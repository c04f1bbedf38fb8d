/*
 * Turns the alarm broadcasts scheduled by NotificationHelper into visible notifications. Only
 * intents carrying the notification action that NotificationHelper sets are handled, and any other
 * intent is ignored. Their title, body, extra and smallIconName extras are passed unchanged to
 * NotificationHelper.showNotification.
 */
package com.beltador.gamelib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltador.eki_library.log.PGLog;

public class PaperNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.beltador.notification".equals(intent.getAction())) {
            PGLog.d( " receive notification time = " + System.currentTimeMillis() + " title = " + intent.getStringExtra("title"));
            NotificationHelper.showNotification(context,
                    intent.getStringExtra("title"),
                    intent.getStringExtra("body"),
                    intent.getStringExtra("extra"),
                    intent.getStringExtra("smallIconName"));
        }
    }
}
