/*
 * Checks that, with the host application configured, the SDK's boot flags are already set before
 * the game starts, and that one init then answers exactly once with ret 0.
 */
package com.beltador.gamelib;

import com.beltador.gamelib.sdk.Sdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Game;
import host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The host example's application forwards attachBaseContext and onCreate, as a Unity game's Application would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ForwardedBootTest {

    @Test
    public void bootedByTheHostThenInit() throws Exception {
        // Checked before Game.start, so it covers the application's boot alone.
        assertTrue(Sdk.isBaseContextAttached() && Sdk.isOnCreated());
        Game.start();
        // Cleared so the single-answer count below sees only init's reply.
        UnityPlayer.clearMessages();
        Game.call(Game.INIT, Game.initJson());
        assertEquals(1, Game.answers(Game.INIT).size());
        assertEquals(0, Game.last(Game.INIT).getIntValue("ret"));
    }
}
