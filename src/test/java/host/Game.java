package host;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib_unity.DalremexUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/** The Unity game's side, for the host example and the tests: the activity, its calls and what Unity receives. */
public class Game {
    public static final String INIT = "papersdk://api/game/init";

    public static GameServer server;
    public static DalremexUnityActivity activity;

    /** Starts the game-server stand-in and the game's activity, as the launcher does (through its icon alias). */
    public static DalremexUnityActivity start() throws Exception {
        server = GameServer.start();
        Context app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(DalremexUnityActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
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

    /** Runs the main looper until the game server answers nothing and nothing has been posted for a while. */
    public static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20_000;
        while (System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || (server != null && server.inFlight.get() > 0)) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1000) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
