/*
 * Covers the push-settings routes when no push plugin is present, and password logins while the
 * server config turns the risk check on. setUp puts risk_check and risk_control into the server
 * config and sets RiskPaths.captchaAfter to 2 and refuseAfter to 4 before INIT. Individual tests
 * lower one of these to 0 to force a captcha or a refusal. login seeds the account, clears the
 * request log, sends passwordlogin and settles until an answer appears, so request assertions see
 * only that login's traffic.
 */
package com.beltador.gamelib;

import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.AccountPaths;
import gameserver.RiskPaths;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Push settings without a push plugin, and password logins while the server config turns the risk check on. */
@RunWith(RobolectricTestRunner.class)
public class PushAndLoginRiskTest {
    static final String LOGIN = "papersdk://api/account/passwordlogin";

    @Before
    public void setUp() throws Exception {
        Game.start();
        // Set before INIT so the config fetched at init carries them.
        Game.server.config.put("risk_check", 1);
        Game.server.config.put("risk_control", 2);
        RiskPaths.captchaAfter = 2;
        RiskPaths.refuseAfter = 4;
        Game.call(Game.INIT, Game.initJson());
        UnityPlayer.clearMessages();
    }

    static JSONObject login(String account) throws InterruptedException {
        AccountPaths.seedAccount(account, "pw");
        // Clears the request log so that the contains checks in each test cover this login only.
        Game.server.requests.clear();
        Game.call(LOGIN, "{\"account\":\"" + account + "\",\"password\":\"pw\"}");
        // the Shumei token is given 2.5 s after its init at the config fetch
        for (int i = 0; i < 5 && Game.last(LOGIN) == null; i++) Game.settle();
        return Game.last(LOGIN);
    }

    @Test
    public void pushSettingsAreStoredAndTagsAnswerWithoutAPushPlugin() throws Exception {
        Game.call("papersdk://api/push/switch", "{\"master\":true,\"night\":false}");
        Game.call("papersdk://api/push/nightarea", "{\"start\":\"22:00\",\"end\":\"07:30\"}");
        // switch and nightarea store their values in PCPrefer and send no message back to the
        // game.
        assertTrue(UnityPlayer.getMessages().isEmpty());
        assertTrue(PCPrefer.getBoolean(PCPrefer.PUSH_MASTER_SWITCH, false));
        assertFalse(PCPrefer.getBoolean(PCPrefer.PUSH_NIGHT_SWITCH, true));
        assertEquals("22:00", PCPrefer.getString(PCPrefer.PUSH_NIGHT_TIME, null));
        assertEquals("07:30", PCPrefer.getString(PCPrefer.PUSH_MORNING_TIME, null));

        // Without a push plugin, tags answers -1 "push plugin not init". Without bindType, it
        // answers -4 instead.
        Game.call("papersdk://api/cloudpush/tags", "{\"bindType\":1,\"Tags\":\"a,b\"}");
        JSONObject tags = Game.last("papersdk://api/cloudpush/tags");
        assertEquals(-1, tags.getIntValue("ret"));
        assertEquals("push plugin not init", tags.getString("msg"));
        Game.call("papersdk://api/cloudpush/tags", "{\"Tags\":\"a\"}");
        assertEquals(-4, Game.last("papersdk://api/cloudpush/tags").getIntValue("ret"));
    }

    @Test
    public void aPassedRiskCheckLogsIn() throws Exception {
        JSONObject answer = login("13800138201");
        assertEquals(answer.toString(), 0, answer.getIntValue("ret"));
        // With the default thresholds, the risk info request is made but no captcha is started.
        assertTrue(Game.server.requests.contains("POST /v1/risk/info"));
        assertFalse(Game.server.requests.contains("POST /v1/risk/captcha/init"));
        // no push plugin, so no device id to bind
        assertFalse(Game.server.requests.contains("POST /v1/push/bind"));
    }

    @Test
    public void aCaptchaRequestRunsTheCaptchaThenLogsIn() throws Exception {
        RiskPaths.captchaAfter = 0;
        JSONObject answer = login("13800138202");
        assertEquals(answer.toString(), 0, answer.getIntValue("ret"));
        // With captchaAfter 0, the captcha init and verify requests come before the login request,
        // and the login still succeeds.
        assertTrue(Game.server.requests.contains("POST /v1/risk/captcha/init"));
        assertTrue(Game.server.requests.contains("POST /v1/risk/captcha/verify"));
        assertTrue(Game.server.requests.contains("POST /v1/login"));
    }

    @Test
    public void aRefusalAnswersTheGameWithTheServersRet() throws Exception {
        RiskPaths.refuseAfter = 0;
        JSONObject answer = login("13800138203");
        assertEquals(RiskPaths.RISK_REFUSED, answer.getIntValue("ret"));
        // A refusal passes RISK_REFUSED back as ret, and the login request is never sent.
        assertFalse(Game.server.requests.contains("POST /v1/login"));
    }
}
