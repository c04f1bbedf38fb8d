/*
 * Exercises the SDK's download routes end to end under Robolectric, checking the JSON answers each
 * route posts back along with the files on disk and the notification. Each test boots and
 * initialises the game in setUp, calls a route through Game.call or the activity's paperRouter,
 * then polls with await until a matching answer arrives. Files are served by the local game server
 * from URLs built by file, and fetch reads the same bytes again so the downloads can be compared
 * byte for byte. Network changes go through the ConnectivityManager shadow, and the test fires its
 * registered callbacks by hand.
 */
package com.beltador.gamelib.utils.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.DALREMEX;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import host.Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The download routes: files from the game-server stand-in, the list routes, retries and the keep-alive notification. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the SDK registers its network callback once per JVM, in the first test
public class DownloadRoutesTest {
    /**
     * Route URLs. The single routes take id, url, dest and mobileNetwork at the top level. The
     * list routes take a "list" field whose value is a JSON array encoded as a string, so the
     * payloads below are escaped twice.
     */
    static final String DOWNLOAD = "papersdk://api/download/download";
    static final String QUERY = "papersdk://api/download/query";
    static final String LIST = "papersdk://api/download/list/download";
    static final String LIST_QUERY = "papersdk://api/download/list/query";
    static final String SUSPEND = "papersdk://api/download/list/suspend";
    static final String DELETE = "papersdk://api/download/list/delete";

    Application app;

    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
        UnityPlayer.clearMessages();
        // Every file path below is built from this application's files dir, so the downloads land
        // where the SDK looks.
        app = DALREMEX.getInstance().getApplication(); // the SDK keeps the application it booted with (the first test's)
    }

    @Test
    public void downloadAwaitsWifiAndRetriesWhenTheNetworkReturns() throws Exception {
        String url = file("c", 50_000, 0);
        File dest = new File(app.getFilesDir(), "dl/c.bin");
        Game.call(DOWNLOAD, "{\"id\":\"w\",\"url\":\"" + url + "\",\"dest\":\"" + dest + "\"}");
        // The predicate is always true, so this is the first answer on the route. Without the
        // mobileNetwork flag that answer is status 6, the waiting state this test later releases.
        assertEquals(6, await(DOWNLOAD, r -> true).getIntValue("status"));
        // Advances the main looper's clock by 2.1 s, so the work it has scheduled in that time
        // runs before the notification is read.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("Download paused", shownNotification().extras.getString(Notification.EXTRA_TITLE));

        // With no active network at all, even a download that allows mobile data fails at once
        // with status 5.
        setNetwork(null);
        Game.call(DOWNLOAD, "{\"id\":\"n\",\"url\":\"" + url + "\",\"dest\":\"" + dest + "n\",\"mobileNetwork\":1}");
        JSONObject lost = await(DOWNLOAD, r -> r.getIntValue("status") == 5);
        assertEquals(-1, lost.getIntValue("ret"));
        assertEquals("network unavailable", lost.getString("msg"));

        // Setting the active network alone is not enough here; each registered callback's
        // onAvailable is then invoked directly to announce the change.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callbacks are only present in the first test by name order, which is this one. The
        // null Network argument is enough to trigger the retry.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        // Gives the retry work scheduled on the main looper 3.1 s of clock to run.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        long end = System.currentTimeMillis() + 20_000;
        while ((!dest.exists() || !new File(dest + "n").exists()) && System.currentTimeMillis() < end) Thread.sleep(50);
        // Drops the download answers, so only the query's answers remain for the checks that
        // follow.
        UnityPlayer.clearMessages();
        Game.call(LIST_QUERY, "{\"list\":\"[\\\"w\\\",\\\"n\\\"]\"}");
        JSONObject query = await(LIST_QUERY, r -> true);
        // Both items come back as status 3 in the order they were asked for: the download that was
        // held for wifi and the one that failed with no network both finished once wifi returned.
        assertEquals(3, item(query, 0).getIntValue("status"));
        assertEquals(3, item(query, 1).getIntValue("status"));
    }

    @Test
    public void downloadLandsAtDestWithProgressAndQueryAnswersIt() throws Exception {
        // Pace 30 slows delivery enough that at least one status-2 answer with progress strictly
        // between 0 and 100 is posted.
        String url = file("a", 200_000, 30);
        File dest = new File(app.getFilesDir(), "dl/a.bin");
        Game.call(DOWNLOAD, "{\"id\":\"a\",\"url\":\"" + url + "\",\"dest\":\"" + dest + "\",\"mobileNetwork\":1}");
        JSONObject done = await(DOWNLOAD, r -> r.getIntValue("status") == 3);
        assertEquals(100, done.getIntValue("progress"));
        assertEquals(200_000, done.getLongValue("totalBytes"));
        assertTrue(Game.answers(DOWNLOAD).stream().anyMatch(r -> r.getIntValue("status") == 2
                && r.getIntValue("progress") > 0 && r.getIntValue("progress") < 100));
        // fetch strips the pace parameter, yet the bytes still match, so pace affects only timing.
        // The ".temp" file that held the partial data is gone once the download finishes.
        assertArrayEquals(fetch(url), Files.readAllBytes(dest.toPath()));
        assertFalse(new File(dest + ".temp").exists());

        Game.call(QUERY, "{\"id\":\"a\"}");
        JSONObject query = await(QUERY, r -> true);
        assertEquals(3, query.getIntValue("status"));
        assertEquals(dest.toString(), query.getString("dest"));

        // Validation failures: an unknown id gives ret -1; a body with no id gives ret -4; the
        // literal body null gives "id is null". These are answered during the call, so Game.last
        // is read without waiting.
        Game.call(QUERY, "{\"id\":\"nope\"}");
        assertEquals("unknown id: nope", await(QUERY, r -> r.getIntValue("ret") == -1).getString("msg"));
        Game.call(QUERY, "{}");
        assertEquals(-4, Game.last(QUERY).getIntValue("ret"));
        Game.call(QUERY, "null");
        assertEquals("id is null", Game.last(QUERY).getString("msg"));
        // A download without dest is rejected as "params error", and a mobileNetwork value other
        // than the 1 used elsewhere is rejected by value.
        Game.call(DOWNLOAD, "{\"id\":\"b\",\"url\":\"" + url + "\"}");
        assertEquals("params error", Game.last(DOWNLOAD).getString("msg"));
        Game.call(DOWNLOAD, "{\"id\":\"b\",\"url\":\"" + url + "\",\"dest\":\"" + dest + "\",\"mobileNetwork\":2}");
        assertEquals("unsupported mobileNetwork:2", Game.last(DOWNLOAD).getString("msg"));
        // The server has no file with this name, so the download ends with status 5, ret -1 and
        // the HTTP status in msg.
        Game.call(DOWNLOAD, "{\"id\":\"c\",\"url\":\"" + Game.server.url() + "files?name=none\",\"dest\":\"" + dest
                + "c\",\"mobileNetwork\":1}");
        JSONObject missing = await(DOWNLOAD, r -> r.getIntValue("status") == 5);
        assertEquals(-1, missing.getIntValue("ret"));
        assertEquals("http status 404", missing.getString("msg"));
    }

    @Test
    public void listDownloadSuspendResumeQueryAndDelete() throws Exception {
        // 300 000 bytes at pace 100 is slow enough to suspend part way through.
        String url = file("b", 300_000, 100);
        File dest = new File(app.getFilesDir(), "dl/b.bin");
        String list = "{\"list\":\"[{\\\"id\\\":\\\"b\\\",\\\"url\\\":\\\"" + url + "\\\",\\\"dest\\\":\\\"" + dest + "\\\"}]\"}";
        Game.activity.paperRouter(LIST, list);
        // Waits until some bytes have arrived, so that suspending leaves a partial ".temp" file
        // behind.
        await(LIST, r -> item(r, 0).getLongValue("soFarBytes") > 0);
        Game.call(SUSPEND, "{\"list\":\"[\\\"b\\\"]\"}");
        assertEquals(4, item(await(SUSPEND, r -> true), 0).getIntValue("status"));
        long part = new File(dest + ".temp").length();
        // The partial file holds more than nothing but less than the whole file, and the next list
        // download resumes from it.
        assertTrue(part > 0 && part < 300_000);

        // Clearing here means the first status-2 answer found below belongs to the resumed run,
        // not the one that was suspended.
        UnityPlayer.clearMessages();
        Game.call(LIST, list);
        JSONObject done = await(LIST, r -> item(r, 0).getIntValue("status") == 3);
        assertEquals(0, done.getIntValue("ret"));
        JSONObject resumed = Game.answers(LIST).stream().filter(r -> item(r, 0).getIntValue("status") == 2)
                .findFirst().get();
        // The resumed run starts at least at the suspended length, which shows it continued from
        // the temp file instead of starting over.
        assertTrue(item(resumed, 0).getLongValue("soFarBytes") >= part);
        assertArrayEquals(fetch(url), Files.readAllBytes(dest.toPath()));

        Game.call(LIST_QUERY, "{\"list\":\"[\\\"b\\\",\\\"x\\\"]\"}");
        JSONObject query = await(LIST_QUERY, r -> true);
        assertEquals(3, item(query, 0).getIntValue("status"));
        // Each id gets its own item in request order, so an unknown id fails only its own entry.
        assertEquals("unknown id: x", item(query, 1).getString("msg"));

        Game.call(DELETE, "{\"list\":\"[\\\"b\\\"]\"}");
        // Delete answers status 7 and removes the finished file. A later query for the same id
        // then reports ret -1.
        assertEquals(7, item(await(DELETE, r -> true), 0).getIntValue("status"));
        assertFalse(dest.exists());
        Game.call(LIST_QUERY, "{\"list\":\"[\\\"b\\\"]\"}");
        assertEquals(-1, item(Game.last(LIST_QUERY), 0).getIntValue("ret"));

        // Every list route refuses a body without "list".
        for (String route : Arrays.asList(LIST, LIST_QUERY, SUSPEND, DELETE)) {
            Game.call(route, "{}");
            assertEquals("list is null", Game.last(route).getString("msg"));
        }
        // A mobileNetwork of "5" makes the whole list call fail with ret -4, even though the list
        // itself is empty.
        Game.call(LIST, "{\"mobileNetwork\":\"5\",\"list\":\"[]\"}");
        assertEquals(-4, Game.last(LIST).getIntValue("ret"));
    }

    Notification shownNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by the id DownloadNotificationUtils uses, and fails the test
        // if none is shown.
        Notification notification = shadowOf(manager).getNotification(DownloadNotificationUtils.getNotificationId());
        assertNotNull(notification);
        return notification;
    }

    /**
     * Passing null leaves the device with no active network.
     */
    void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * size is the file length in bytes. Pace 0 is used where timing does not matter.
     */
    static String file(String name, int size, int pace) {
        return Game.server.url() + "files?name=" + name + "&size=" + size + "&pace=" + pace;
    }

    static byte[] fetch(String url) throws Exception {
        // Removes only the pace parameter, so the same name and size give the reference bytes at
        // full speed.
        try (InputStream in = new URL(url.replaceAll("&pace=\\d+", "")).openStream()) {
            return in.readAllBytes();
        }
    }

    static JSONObject item(JSONObject answer, int i) {
        JSONArray list = answer.getJSONArray("list");
        // An index past the end yields an empty object, so predicates such as item(r,
        // 0).getIntValue read 0 instead of throwing while a list answer is still empty.
        return list.size() > i ? list.getJSONObject(i) : new JSONObject();
    }

    /** The first answer on url that matches, waiting for downloads that answer from their own thread. */
    static JSONObject await(String url, Predicate<JSONObject> match) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Idles the main looper on each round, so answers posted to it become visible before
            // the scan.
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject answer : Game.answers(url)) {
                if (match.test(answer)) return answer;
            }
            Thread.sleep(20);
        }
        // On a 30 s timeout the failure message lists every answer received on the route. The
        // return after fail is never reached.
        fail("no matching answer on " + url + ": " + Game.answers(url));
        return null;
    }

    @Test
    public void resumedDownloadAnswersThePartOnDiskFromItsFirstAnswer() throws Exception {
        String url = file("r", 100_000, 0);
        File dest = new File(app.getFilesDir(), "dl/r.bin");
        File temp = new File(dest + ".temp");
        temp.getParentFile().mkdirs();
        // Seeds the temp file with the first 40 000 bytes of the real content before the download
        // starts.
        Files.write(temp.toPath(), Arrays.copyOf(fetch(url), 40_000));
        Game.activity.paperRouter(DOWNLOAD, "{\"id\":\"r\",\"url\":\"" + url + "\",\"dest\":\"" + dest + "\",\"mobileNetwork\":1}");
        await(DOWNLOAD, r -> r.getIntValue("status") == 3);
        // The very first answer already reports the 40 000 bytes found on disk, and the finished
        // file still matches the full content.
        assertEquals(40_000, Game.answers(DOWNLOAD).get(0).getLongValue("soFarBytes"));
        assertArrayEquals(fetch(url), Files.readAllBytes(dest.toPath()));
    }
}
