package com.beltador.gamelib;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.callback.ActivityLifecycleListener;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;
import com.beltador.gamelib.receiver.NetworkConnectionReceiver;
import com.beltador.gamelib.utils.RetrofitClientManager;
import com.beltador.gamelib_unity.DalremexUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The small game routes and DALREMEX's public calls, after init. */
@RunWith(RobolectricTestRunner.class)
public class GameRoutesTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        if (!DALREMEX.isInitSuccess()) {
            // a currency only the server's table knows
            Game.server.config.getJSONArray("currency").add(JSONObject.parseObject("{\"code\":\"GEM\",\"symbol\":\"G\",\"name\":\"Gem\",\"decimal\":0}"));
            Game.call(Game.INIT, Game.initJson());
            ServerConfigTest.settleUntil(() -> DALREMEX.getInstance().isInitialized());
        }
        UnityPlayer.clearMessages();
    }

    private static JSONObject call(String route, String json) throws InterruptedException {
        Game.call(route, json);
        return Game.last(route);
    }

    @Test
    public void sdkInfoAnswersInstallTimeAndVersion() throws Exception {
        JSONObject answer = call("papersdk://api/sdkInfo", "{}");
        assertEquals(0, answer.getIntValue("ret"));
        assertEquals("2.1.6.3", answer.getString("sdkVersion"));
        assertTrue(answer.getLongValue("installTimestamp") > 0);
    }

    @Test
    public void languageFollowsAValidTypeAndRefusesAnUnsupportedOne() throws Exception {
        String route = "papersdk://api/game/language";
        assertEquals(0, call(route, "{\"languageType\":4}").getIntValue("ret"));
        assertEquals("ko", Game.activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(-4, call(route, "{\"languageType\":99}").getIntValue("ret"));
        assertEquals("ko", Game.activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void gameUpdateTakesTheClientIdOfAListedRegion() throws Exception {
        String route = "papersdk://api/game/update";
        assertEquals(0, call(route, "{\"region\":\"kr\"}").getIntValue("ret"));
        assertEquals(1002, DALREMEX.getInstance().getAppId());
        assertEquals(0, call(route, "{\"region\":\"us\"}").getIntValue("ret"));
        assertEquals(1002, DALREMEX.getInstance().getAppId());
        assertEquals("us", DALREMEX.getInstance().getAssembledRegion());
    }

    @Test
    public void copystringFillsTheClipboard() throws Exception {
        Game.call("papersdk://api/game/copystring", "{\"string\":\"gift-123\"}");
        ClipboardManager clipboard = (ClipboardManager) Game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logswitchTurnsDebugAndRequestLoggingOnAndOff() throws Exception {
        Game.call("papersdk://api/test/logswitch", "{\"logSwitch\":true}");
        assertTrue(RetrofitClientManager.isRecordRequestLog());
        ShadowLog.clear();
        Game.call("papersdk://view/webview/jsNotification", "{}");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("jsNotification")));
        Game.call("papersdk://api/test/logswitch", "{\"logSwitch\":false}");
        assertFalse(RetrofitClientManager.isRecordRequestLog());
        ShadowLog.clear();
        Game.call("papersdk://view/webview/jsNotification", "{}");
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("jsNotification")));
    }

    @Test
    public void currencyDetailKnowsServerAndPlatformCodesOnly() throws Exception {
        String route = "papersdk://api/pay/currency/detail";
        JSONObject gem = call(route, "{\"code\":\"GEM\"}");
        assertEquals(0, gem.getIntValue("ret"));
        assertEquals("Gem", gem.getJSONObject("data").getString("name"));
        assertEquals("EUR", call(route, "{\"code\":\"EUR\"}").getJSONObject("data").getString("code"));
        JSONObject unknown = call(route, "{\"code\":\"QQQ\"}");
        assertEquals(-1, unknown.getIntValue("ret"));
        assertEquals("code:QQQ unknown", unknown.getString("msg"));
    }

    @Test
    public void loginUiConfigIsStoredAndJsNotificationAnswered() throws Exception {
        assertEquals(0, call("papersdk://api/account/login/ui/config", "{\"logo\":\"a.png\"}").getIntValue("ret"));
        assertEquals("a.png", DALREMEX.getInstance().getUiConfigEntity().getString("logo"));
        assertEquals(0, call("papersdk://view/webview/jsNotification", "{}").getIntValue("ret"));
    }

    @Test
    public void routesOfAbsentModulesAnswerNotSupported() throws Exception {
        String[] routes = {"papersdk://api/aiHelp/initAndStartMsgCountListener", "papersdk://api/aiHelp/openUI",
                "papersdk://api/aiHelp/setLanguage", "papersdk://api/aiHelp/updateUserInfo",
                "papersdk://api/reportUI", "papersdk://api/reportUI/v2"};
        for (String route : routes) {
            JSONObject answer = call(route, "{\"language\":\"en\",\"typeList\":[]}");
            assertEquals(route, -9, answer.getIntValue("ret"));
            assertEquals(route, "not support", answer.getString("msg"));
        }
        JSONObject oss = call("papersdk://api/oss/upload", "{}");
        assertEquals(-4, oss.getIntValue("ret"));
        assertTrue(oss.getString("msg").contains("ClassNotFoundException"));
    }

    @Test
    public void activityLifecycleReachesTheListenerUntilRemoved() throws Exception {
        List<String> calls = new ArrayList<>();
        ActivityLifecycleListener listener = new CommonActivityLifecycleListener() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
                calls.add("create");
            }

            @Override
            public void onResume(Activity activity) {
                calls.add("resume");
            }

            @Override
            public void onPause(Activity activity) {
                calls.add("pause");
            }
        };
        DALREMEX.getInstance().addActivityLifeCycleListener(listener);
        ActivityController<DalremexUnityActivity> controller = Robolectric.buildActivity(DalremexUnityActivity.class).setup();
        controller.pause();
        DALREMEX.getInstance().removeActivityLifeCycleListener(listener);
        controller.resume();
        assertEquals(List.of("create", "resume", "pause"), calls);
    }

    @Test
    public void networkCallbackHearsConnectivityUntilUnregistered() throws Exception {
        List<Boolean> heard = new ArrayList<>();
        NetworkConnectionReceiver.Callback callback = (connected, type) -> heard.add(connected);
        Context app = DALREMEX.getInstance().getApplication();
        DALREMEX.getInstance().registerNetworkConnectionCallback(callback);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Game.settle();
        DALREMEX.getInstance().unregisterNetworkConnectionCallback(callback);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Game.settle();
        assertEquals(1, heard.size());
    }

    @Test
    public void publicCallsOfDalremex() throws Exception {
        AtomicReference<Thread> worker = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        DALREMEX.execute(() -> {
            worker.set(Thread.currentThread());
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotEquals(Looper.getMainLooper().getThread(), worker.get());

        assertTrue(DALREMEX.isInitSuccess());
        long sdkTime = DALREMEX.getSdkTimeMillis();
        assertTrue(sdkTime > 0 && sdkTime <= System.currentTimeMillis());
        assertEquals(3, DALREMEX.getInstance().getRetryTimes());

        List<String> received = new ArrayList<>();
        DALREMEX.getInstance().setListener(received::add);
        Game.call("papersdk://view/webview/jsNotification", "{}");
        assertEquals(1, received.size());
        assertTrue(received.get(0).contains("jsNotification"));
        assertNull(Game.last("papersdk://view/webview/jsNotification"));
    }
}
