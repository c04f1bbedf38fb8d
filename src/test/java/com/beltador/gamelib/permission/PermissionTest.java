package com.beltador.gamelib.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.R;
import com.beltador.gamelib.utils.PcActivityManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import android.os.Looper;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The permission routes; the system permission dialog is answered as Android would, through onRequestPermissionsResult. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    static final String API = "papersdk://api/permission/";
    static final String CAMERA = Manifest.permission.CAMERA;
    static final String MIC = Manifest.permission.RECORD_AUDIO;

    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
        // Robolectric gives every test a new Application while the SDK's statics stay booted: track the new one's activities
        PcActivityManager.init(RuntimeEnvironment.getApplication());
        UnityPlayer.clearMessages();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, because JUnit always calls @After methods.
        Game.activity.finish();
    }

    static JSONObject call(String route, String json) throws Exception {
        Game.call(API + route, json);
        return Game.last(API + route);
    }

    static String permission(String name) {
        // Builds a single-permission payload. The name is inserted without escaping, so it must
        // not contain quotes or backslashes.
        return "{\"permission\":\"" + name + "\"}";
    }

    /** The user answers the system dialog the SDK opened last; returns the permissions it asked. */
    static ShadowActivity.PermissionsRequest answer(boolean... grants) throws Exception {
        // Reads the request the SDK made last. grants needs one value per requested permission, in
        // the order asked; fewer values throw ArrayIndexOutOfBoundsException.
        ShadowActivity.PermissionsRequest request = shadowOf(Game.activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grants[i]) {
                // Granting on the shadow application makes later self-permission checks report the
                // grant, as they would after a real user agreed.
                shadowOf(DALREMEX.getInstance().getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = grants[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // as the system answers: Activity.dispatchRequestPermissionsResult also ends the request in flight
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public, so it is called by reflection. The names
        // and results are passed in the Intent extras the system uses.
        ReflectionHelpers.callInstanceMethod(Activity.class, Game.activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
        Game.settle();
        return request;
    }

    /** check waits 200 ms on the main thread before it looks. */
    static JSONObject check(String json) throws Exception {
        Game.activity.paperRouter(API + "check", json);
        // The 200 ms idle covers check's wait on the main thread, and the settle that follows lets
        // the answer reach Game before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Game.settle();
        return Game.last(API + "check");
    }

    @Test
    public void checkTellsGrantedAndRequestedAndRefusesUnknownOrUnsupportedNames() throws Exception {
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        JSONObject answer = check(permission(location));
        assertEquals(0, answer.getIntValue("ret"));
        // Before any grant, response and isRequested are both 0. Granting location then turns
        // response to 1.
        assertEquals(0, answer.getIntValue("response"));
        assertEquals(0, answer.getIntValue("isRequested"));
        // 35 is the SDK level this Robolectric run reports.
        assertEquals(35, answer.getIntValue("androidOsSdkInt"));
        shadowOf(DALREMEX.getInstance().getApplication()).grantPermissions(location);
        assertEquals(1, check(permission(location)).getIntValue("response"));

        answer = check(permission("android.permission.NO_SUCH_THING"));
        assertEquals(-16, answer.getIntValue("ret"));
        // An unknown name is refused with -16 and a message that names it.
        assertEquals("android.permission.NO_SUCH_THING is not supported", answer.getString("msg"));
        // legacy storage is gone on this OS level: refused when transforming is off, read as the media permissions otherwise
        assertEquals(-16, check("{\"permission\":\"" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "\",\"closeTransformPolicy\":1}").getIntValue("ret"));
        assertEquals(0, check(permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)).getIntValue("ret"));
    }

    @Test
    public void requestAsksTheSystemAndAnswersGrantOrDeny() throws Exception {
        Game.call(API + "request", permission(CAMERA));
        ShadowActivity.PermissionsRequest asked = answer(true);
        // A request for a single permission asks exactly that one.
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(asked.requestedPermissions));
        JSONObject answer = Game.last(API + "request");
        assertEquals(0, answer.getIntValue("ret"));
        assertEquals(35, answer.getIntValue("androidOsSdkInt"));

        Game.call(API + "request", permission(MIC));
        // A denial answers -1, and from then on check reports isRequested 1 for the microphone.
        answer(false);
        assertEquals(-1, Game.last(API + "request").getIntValue("ret"));
        assertEquals(1, check(permission(MIC)).getIntValue("isRequested"));

        // the legacy name is asked as the media permissions that replace it
        Game.call(API + "request", permission(Manifest.permission.READ_EXTERNAL_STORAGE));
        // The legacy read permission is asked as two media permissions, and answer(true, true)
        // grants both of them.
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO),
                Arrays.asList(answer(true, true).requestedPermissions));
        assertEquals(0, Game.last(API + "request").getIntValue("ret"));

        assertFalse(call("shouldshowrationale", permission(MIC)).getBooleanValue("shouldShow"));
        // shouldshowrationale follows the package manager's rationale flag: false until the flag
        // is set for the microphone, true after.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        assertTrue(call("shouldshowrationale", permission(MIC)).getBooleanValue("shouldShow"));
    }

    @Test
    public void requestTestAsksSeveralInOneDialog() throws Exception {
        Game.call(API + "request/test", "{\"permissions\":[\"" + Manifest.permission.READ_CONTACTS + "\",\"" + Manifest.permission.READ_CALENDAR + "\"]}");
        // Two permissions are asked in one dialog; the first is granted and the second denied.
        assertEquals(2, answer(true, false).requestedPermissions.length);
        JSONObject answer = Game.last(API + "request/test");
        assertEquals(0, answer.getIntValue("ret"));
        // With one of the two denied, the top-level response is 0, and multiPermissionResults
        // holds 1 and 0 in the order the permissions were asked.
        assertEquals(0, answer.getIntValue("response"));
        assertEquals(1, answer.getJSONArray("multiPermissionResults").getJSONObject(0).getIntValue("response"));
        assertEquals(0, answer.getJSONArray("multiPermissionResults").getJSONObject(1).getIntValue("response"));

        // A payload with neither permissions nor permission answers -4.
        assertEquals(-4, call("request/test", "{}").getIntValue("ret"));
        // no activity left to ask from
        Game.activity.finish();
        // Clearing the SDK's activity as well as finishing the game's leaves the route nothing to
        // ask from.
        DALREMEX.getInstance().setActivity(null);
        answer = call("request/test", permission(CAMERA));
        assertEquals(-1, answer.getIntValue("ret"));
        assertEquals("activity is null", answer.getString("msg"));
    }

    @Test
    public void openSettingsOpensTheAppOrNotificationPage() throws Exception {
        // With no permission given, opensettings opens the app details page. With "notification"
        // it opens the app's notification settings instead.
        assertEquals(0, call("opensettings", "").getIntValue("ret"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals(0, call("opensettings", permission("notification")).getIntValue("ret"));
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());
    }

    @Test
    public void complianceRequestShowsTheRationaleWhileTheSystemDialogIsUp() throws Exception {
        Game.activity.paperRouter(API + "compliancerequest", permission("notification"));
        // The 500 ms idle lets the route show the rationale popup and make the system request
        // before the popup is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView text = popup.getContentView().findViewById(R.id.dalremex_permission_rationale);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Why we ask\nNotifications tell you"));
        // The "notification" name is asked as POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(Game.activity).getLastRequestedPermission().requestedPermissions[0]);

        answer(true);
        // Answering the dialog dismisses the rationale popup, and the route then reports granted.
        assertFalse(popup.isShowing());
        JSONObject answer = Game.last(API + "compliancerequest");
        assertEquals(0, answer.getIntValue("ret"));
        assertTrue(answer.getBooleanValue("granted"));
        // asked before: answered at once, without asking again
        assertTrue(call("compliancerequest", permission("notification")).getBooleanValue("granted"));
    }
}
