/*
 * Checks init and routing answers with a host that forwards no lifecycle calls: a good init, a
 * missing client id, an unknown route, and a failed first init followed by a good one. setUp
 * starts the game and clears messages so each test counts only its own answers.
 */
package com.beltador.gamelib;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.sdk.Sdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** papersdk://api/game/init through the activity, the host forwarding neither Sdk.attachBaseContext nor onCreate. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the channel's billing setup answers after the first init of the JVM (firstInit...)
public class InitTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        UnityPlayer.clearMessages();
    }

    @Test
    public void initBootsTheSdkAndAnswersOnce() throws Exception {
        Game.call(Game.INIT, Game.initJson());
        assertEquals(1, Game.answers(Game.INIT).size());
        JSONObject answer = Game.last(Game.INIT);
        assertEquals(0, answer.getIntValue("ret"));
        assertEquals("2", answer.getString("platId"));
        assertTrue(answer.containsKey("subId"));
        // True even though the host never forwarded them, so init itself must set both flags.
        assertTrue(Sdk.isBaseContextAttached() && Sdk.isOnCreated());
    }

    @Test
    public void missingClientIdAnswersMinus4() throws Exception {
        // The JSON has apiUrl and clientKey but no clientId, which init rejects with -4.
        Game.call(Game.INIT, "{\"apiUrl\":\"" + Game.server.url() + "\",\"clientKey\":\"k\"}");
        assertEquals(-4, Game.last(Game.INIT).getIntValue("ret"));
    }

    @Test
    public void unknownRouteAnswersMinus9() throws Exception {
        // No route matches this path, so the router itself answers.
        Game.call("papersdk://api/no/such/route", "{}");
        JSONObject answer = Game.last("papersdk://api/no/such/route");
        assertEquals(-9, answer.getIntValue("ret"));
        assertEquals("router error, please check", answer.getString("msg"));
    }

    @Test
    public void firstInitWithAnUnsupportedLanguageIsFollowedByNoSuccess_routesAnswerMinus1UntilAGoodInit() throws Exception {
        // Inserts languageType 99 before the closing brace of the good init JSON.
        Game.call(Game.INIT, Game.initJson().replace("}", ",\"languageType\":99}"));
        Game.call("papersdk://api/game/exit", "{}");
        assertEquals(1, Game.answers(Game.INIT).size());
        assertEquals(-4, Game.last(Game.INIT).getIntValue("ret"));
        assertEquals("languageType not support", Game.last(Game.INIT).getString("msg"));
        // Exit answers -1 while no init has succeeded.
        assertEquals(-1, Game.last("papersdk://api/game/exit").getIntValue("ret"));

        Game.call(Game.INIT, Game.initJson());
        assertEquals(0, Game.last(Game.INIT).getIntValue("ret"));
        Game.call("papersdk://api/game/exit", "{}");
        // After the good init, exit answers -9 instead of -1.
        assertEquals(-9, Game.last("papersdk://api/game/exit").getIntValue("ret"));
    }
}
