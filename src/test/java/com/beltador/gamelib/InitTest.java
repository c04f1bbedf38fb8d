package com.beltador.gamelib;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** papersdk://api/game/init through the activity, without the host forwarding Sdk.attachBaseContext/onCreate. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
    }

    @Test
    public void initAnswersOnceWithPlatformAndSubId() throws Exception {
        Game.call(Game.INIT, Game.initJson());
        assertEquals(1, Game.answers(Game.INIT).size());
        JSONObject answer = Game.last(Game.INIT);
        assertEquals(0, answer.getIntValue("ret"));
        assertEquals("2", answer.getString("platId"));
        assertTrue(answer.containsKey("subId"));
        // the fallback inside initConfig booted the SDK
        assertTrue(com.beltador.gamelib.sdk.Sdk.isBaseContextAttached());
        assertTrue(com.beltador.gamelib.sdk.Sdk.isOnCreated());
    }
}
