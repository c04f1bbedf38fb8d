package host;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib_unity.DalremexUnityActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/** The Unity game's side, for the host example and the tests: the activity, its calls and what Unity receives. */
public class Game {
    public static final String INIT = "papersdk://api/game/init";

    public static GameServer server;
    public static DalremexUnityActivity activity;
    public static ActivityController<? extends DalremexUnityActivity> controller;

    /** Starts the game-server stand-in and the activity the launcher starts (through its icon alias). */
    public static DalremexUnityActivity start() throws Exception {
        server = GameServer.start();
        // Bugly's crash reports (the game's activity starts it) go to this machine, never out of it
        CrashReport.setServerUrl(server.url() + "bugly");
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        controller = Robolectric.buildActivity(Class.forName(name).asSubclass(DalremexUnityActivity.class), launch).setup();
        activity = controller.get();
        return activity;
    }

    public static String initJson() {
        return "{\"apiUrl\":\"" + server.url() + "\",\"clientId\":\"1001\",\"clientKey\":\"k\"}";
    }

    /** Calls the SDK as the game does and waits until its answers settle. */
    public static void call(String route, String json) throws InterruptedException {
        activity.paperRouter(route, json);
        settle();
    }

    /** The contents Unity received on url, oldest first. */
    public static List<JSONObject> answers(String url) {
        List<JSONObject> answers = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.getMessages()) {
            JSONObject entity = JSONObject.parseObject(message.message);
            if (url.equals(entity.getString("url"))) {
                answers.add(JSONObject.parseObject(entity.getString("content")));
            }
        }
        return answers;
    }

    /** The last content Unity received on url, or null. */
    public static JSONObject last(String url) {
        List<JSONObject> answers = answers(url);
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    /**
     * Runs the main looper, its clock going as the real one does (so delayed tasks run, as on a device), until the
     * game server answers nothing and nothing has been posted for a while.
     */
    public static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20_000;
        long clock = quietSince;
        while (System.currentTimeMillis() < deadline) {
            long now = System.currentTimeMillis();
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Bugly's watchdog (the game's activity starts it) pings the main thread twice a second, as on a device:
            // that is not the game's work
            boolean busy = false;
            for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
                 m != null && m.getWhen() <= SystemClock.uptimeMillis(); m = ReflectionHelpers.getField(m, "next")) {
                busy |= m.getCallback() == null || !m.getCallback().getClass().getName().startsWith("com.tencent.bugly.");
            }
            if (busy || (server != null && server.inFlight.get() > 0)) {
                looper.idle();
                quietSince = now;
            } else if (now - quietSince > 1000) {
                return;
            }
            looper.idleFor(Duration.ofMillis(now - clock));
            clock = now;
            Thread.sleep(20);
        }
    }
}
