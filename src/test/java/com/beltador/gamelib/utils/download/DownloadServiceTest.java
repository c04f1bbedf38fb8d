/*
 * Checks the notification DownloadService shows for the keep-alive routes as the game moves
 * between background and foreground. Robolectric only records services that are started, so
 * runStartedService takes each recorded intent and delivers it to a single ServiceController,
 * creating it from the first intent. Progress is read from a callback registered on
 * DownloadService, which the test changes through a one-element array. The steps depend on their
 * order: the texts are set first, then the service is started, then the activity is stopped and
 * restarted, and finally the notification is cleared.
 */
package com.beltador.gamelib.utils.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** papersdk://api/download/keepAlive, .../keepAlive/test and .../clearNotification: DownloadService's notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    Application app;

    @Test
    public void keepAliveShowsTheGamesTextsAndProgressInTheBackground() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
        app = RuntimeEnvironment.getApplication();
        // title and body are the texts shown once downloads finish; the downloading pair is shown
        // while they run.
        Game.call("papersdk://api/download/keepAlive", "{\"title\":\"All done\",\"body\":\"Enjoy\","
                + "\"downloadingTitle\":\"Fetching maps\",\"downloadingBody\":\"Please wait\"}");
        assertEquals(0, Game.last("papersdk://api/download/keepAlive").getIntValue("ret"));
        // Starts the service with a fixed progress of 45, which appears in the foreground
        // notification together with the downloading texts.
        Game.call("papersdk://api/download/keepAlive/test", "{\"progress\":45}");
        assertEquals(0, Game.last("papersdk://api/download/keepAlive/test").getIntValue("ret"));
        ServiceController<DownloadService> service = runStartedService(null);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Fetching maps", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Please wait", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(45, shown.extras.getInt(Notification.EXTRA_PROGRESS));

        // A one-element array, so the lambda reads whatever value the test sets later.
        int[] progress = {60};
        DownloadService.registerDownloadCallback(() -> progress[0]);
        // Stopping the game's activity sends it to the background. The 1 s idle lets the service
        // start that this schedules get recorded.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(Game.activity);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        runStartedService(service);
        assertEquals(60, shadowOf(service.get()).getLastForegroundNotification().extras.getInt(Notification.EXTRA_PROGRESS));
        // back in the game, its notification goes; it comes again when the player leaves
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(Game.activity);
        ShadowLooper.idleMainLooper();
        runStartedService(service);
        // With the activity started again, the delivered intent takes the service out of the
        // foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(Game.activity);
        // Progress 100 leads to the finished texts, posted through NotificationManager, and the
        // service stops itself.
        progress[0] = 100;
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        runStartedService(service);
        assertEquals("All done", shownNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // clearNotification starts the service once more, and that intent also ends the foreground
        // state.
        Game.call("papersdk://api/download/clearNotification", "{}");
        assertEquals(0, Game.last("papersdk://api/download/clearNotification").getIntValue("ret"));
        runStartedService(service);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // Removes the callback registered on the class, so it does not reach later tests.
        DownloadService.unregisterDownloadCallback();
    }

    /** Android's part: hands the intents started for DownloadService to it in order, as the system would. */
    ServiceController<DownloadService> runStartedService(ServiceController<DownloadService> service) {
        // Fails if nothing was started. The loop then delivers every pending intent in the order
        // it was started, all with flags 0 and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        for (; intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        return service;
    }


    /**
     * Finds the notification by the id used by DownloadNotificationUtils, and fails the test if it
     * is missing.
     */
    Notification shownNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(DownloadNotificationUtils.getNotificationId());
        assertNotNull(notification);
        return notification;
    }
}
