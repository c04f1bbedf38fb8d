package com.beltador.gamelib.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.DALREMEX;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local notifications: the alarm the SDK sets, the notification PaperNotificationReceiver posts when it fires. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    static final String API = "papersdk://api/notification/";

    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
        UnityPlayer.clearMessages();
        // Android 14 leaves SCHEDULE_EXACT_ALARM to the user: here the user has allowed it (the -16 case is tested below)
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    static JSONObject call(String route, String json) throws Exception {
        Game.call(API + route, json);
        // setUp clears the Unity messages only once, so within a test this reads the latest answer
        // recorded on the route. That answer belongs to this call as long as the route answers
        // every call.
        return Game.last(API + route);
    }

    static ShadowAlarmManager alarms() {
        // Alarms are read through the AlarmManager service of the SDK's activity.
        return shadowOf((AlarmManager) DALREMEX.getInstance().getActivity().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void registerSetsAnAlarmAndTheReceiverPostsTheNotification() throws Exception {
        // Taken before register, so the expected trigger is now plus 60 s; the 5 s tolerance
        // covers the time between this line and the scheduling.
        long now = System.currentTimeMillis();
        JSONObject answer = call("register", "{\"title\":\"Raid\",\"body\":\"The raid starts\",\"timeInterval\":60}");
        assertEquals(0, answer.getIntValue("ret"));
        assertTrue(answer.getString("requestId").length() > 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // timeInterval is in seconds: 60 gives a trigger 60000 ms after now.
        assertEquals(now + 60_000, alarm.getTriggerAtMs(), 5_000);

        alarms().fireAlarm(alarm);
        // Settling lets the receiver's work finish before the posted notification is read.
        Game.settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Raid", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The raid starts", posted.extras.getString(Notification.EXTRA_TEXT));

        // A payload without a title answers "title is null". One with neither timeInterval nor
        // dateTime answers -4.
        assertEquals("title is null", call("register", "{\"body\":\"b\",\"timeInterval\":1}").getString("msg"));
        assertEquals(-4, call("register", "{\"title\":\"t\",\"body\":\"b\"}").getIntValue("ret"));
        // Without the exact-alarm permission, register answers -16 even for valid input.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals(-16, call("register", "{\"title\":\"t\",\"body\":\"b\",\"timeInterval\":1}").getIntValue("ret"));
    }

    @Test
    public void aNegativeIntervalLeavesTheDateInCharge() throws Exception {
        // The target is two days ahead with milliseconds set to zero, because the dateTime fields
        // only go down to seconds.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 2);
        at.set(Calendar.MILLISECOND, 0);
        // Calendar.MONTH is 0-based, so 1 is added and the payload carries the month as written on
        // a calendar.
        String date = String.format("{\"year\":\"%d\",\"month\":\"%d\",\"day\":\"%d\",\"hour\":\"%d\",\"minute\":\"%d\",\"second\":\"%d\"}",
                at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND));
        // A negative timeInterval leaves the schedule to dateTime, and the trigger must match that
        // date within one second.
        assertEquals(0, call("register", "{\"title\":\"t\",\"body\":\"b\",\"timeInterval\":-5,\"dateTime\":" + date + "}").getIntValue("ret"));
        assertEquals(at.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs(), 1_000);
    }

    @Test
    public void removeWithIdsAndRemoveAllCancelTheAlarms() throws Exception {
        String first = call("register", "{\"title\":\"a\",\"body\":\"b\",\"timeInterval\":60}").getString("requestId");
        call("register", "{\"title\":\"c\",\"body\":\"d\",\"timeInterval\":120}");
        call("register", "{\"title\":\"e\",\"body\":\"f\",\"timeInterval\":180}");
        assertEquals(3, alarms().getScheduledAlarms().size());
        // removeIds takes the requestId that register returned. Removing one of three alarms
        // leaves two, and removeAll leaves none.
        assertEquals(0, call("removeWithIds", "{\"removeIds\":\"" + first + "\"}").getIntValue("ret"));
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(0, call("removeAll", "{}").getIntValue("ret"));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void isEnabledFollowsTheSystemSwitchAndSettingOpensIt() throws Exception {
        // Notifications are enabled by default, so the result is 1; turning the system switch off
        // makes it 0.
        assertEquals(1, call("isenabled", "{}").getIntValue("result"));
        NotificationManager manager = (NotificationManager) DALREMEX.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(0, call("isenabled", "{}").getIntValue("result"));

        assertEquals(0, call("setting", "{}").getIntValue("ret"));
        // setting opens the app's notification settings page, which is recorded as the next
        // started activity.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());
    }
}
