/*
 * Exercises smaller routes after a single init per test JVM: setUp starts the game, initialises
 * only while DALREMEX reports no success, then clears queued messages so each test reads its own
 * answers. Tests call a route and assert on the latest answer's ret, msg and data, or on side
 * effects such as locale, clipboard, app id and logs.
 */
package com.beltador.gamelib;

import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The small game routes, after init. */
@RunWith(RobolectricTestRunner.class)
public class GameRoutesTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        // Skipped once init has succeeded, so later tests reuse that state.
        if (!DALREMEX.isInitSuccess()) {
            // a currency only the server's table knows
            Game.server.config.getJSONArray("currency").add(JSONObject.parseObject("{\"code\":\"GEM\",\"symbol\":\"G\",\"name\":\"Gem\",\"decimal\":0}"));
            // GEM must be in the server config before init so the currency-detail test can find
            // it.
            Game.call(Game.INIT, Game.initJson());
            // init's active event reads and clears the clipboard: wait until it is sent
            ServerConfigTest.settleUntil(() -> DALREMEX.getInstance().isInitialized()
                    && Game.server.tlogs.stream().anyMatch(log -> log.contains("SDKRouterEventActive")));
        }
        // Without this, answers left from init or a previous test would count as this test's last
        // answer.
        UnityPlayer.clearMessages();
    }

    /**
     * Sends the route, then returns Game.last for it, the latest answer recorded for that route.
     */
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
        // languageType 99 answers -4 and must leave the Korean locale from type 4 in place.
        assertEquals(-4, call(route, "{\"languageType\":99}").getIntValue("ret"));
        assertEquals("ko", Game.activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void gameUpdateTakesTheClientIdOfAListedRegion() throws Exception {
        String route = "papersdk://api/game/update";
        // Both regions answer 0 and leave app id 1002; only the assembled region follows the last
        // call, ending as us.
        assertEquals(0, call(route, "{\"region\":\"kr\"}").getIntValue("ret"));
        assertEquals(1002, DALREMEX.getInstance().getAppId());
        assertEquals(0, call(route, "{\"region\":\"us\"}").getIntValue("ret"));
        assertEquals(1002, DALREMEX.getInstance().getAppId());
        assertEquals("us", DALREMEX.getInstance().getAssembledRegion());
    }

    @Test
    public void copystringFillsTheClipboard() throws Exception {
        // The route's answer is not checked here; the test reads the system clipboard directly.
        Game.call("papersdk://api/game/copystring", "{\"string\":\"gift-123\"}");
        ClipboardManager clipboard = (ClipboardManager) Game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logswitchTurnsDebugLoggingOnAndOff() throws Exception {
        Game.call("papersdk://api/test/logswitch", "{\"logSwitch\":true}");
        // The log is cleared after the switch so only the jsNotification call's own lines are
        // checked.
        ShadowLog.clear();
        Game.call("papersdk://view/webview/jsNotification", "{}");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("jsNotification")));
        Game.call("papersdk://api/test/logswitch", "{\"logSwitch\":false}");
        ShadowLog.clear();
        // With logging off, the same call must leave no line mentioning jsNotification.
        Game.call("papersdk://view/webview/jsNotification", "{}");
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("jsNotification")));
    }

    @Test
    public void currencyDetailKnowsServerAndPlatformCodesOnly() throws Exception {
        String route = "papersdk://api/pay/currency/detail";
        // GEM comes from the server table added in setUp, EUR from the platform's own codes, and
        // QQQ from neither, so it answers -1.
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
        // The route must store the JSON so getUiConfigEntity returns logo a.png.
        assertEquals(0, call("papersdk://api/account/login/ui/config", "{\"logo\":\"a.png\"}").getIntValue("ret"));
        assertEquals("a.png", DALREMEX.getInstance().getUiConfigEntity().getString("logo"));
        assertEquals(0, call("papersdk://view/webview/jsNotification", "{}").getIntValue("ret"));
    }

    @Test
    public void routesOfAbsentModulesAnswerNotSupported() throws Exception {
        // Two failure styles: aiHelp answers -9 not support, while oss answers -4 with
        // ClassNotFoundException in its message.
        JSONObject answer = call("papersdk://api/aiHelp/openUI", "{}");
        assertEquals(-9, answer.getIntValue("ret"));
        assertEquals("not support", answer.getString("msg"));
        JSONObject oss = call("papersdk://api/oss/upload", "{}");
        assertEquals(-4, oss.getIntValue("ret"));
        assertTrue(oss.getString("msg").contains("ClassNotFoundException"));
    }
}
