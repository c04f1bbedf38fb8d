package com.beltador.gamelib;

import android.app.Application;
import android.content.Context;

import com.beltador.gamelib.sdk.Sdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A host application that forwards attachBaseContext and onCreate, as a Unity game's Application would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForwardedBootTest.HostApplication.class)
public class ForwardedBootTest {

    public static class HostApplication extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            Sdk.attachBaseContext(this, base);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Sdk.onCreate(this);
        }
    }

    @Test
    public void bootedByTheHostThenInit() throws Exception {
        assertTrue(Sdk.isBaseContextAttached() && Sdk.isOnCreated());
        Game.start();
        UnityPlayer.clearMessages();
        Game.call(Game.INIT, Game.initJson());
        assertEquals(1, Game.answers(Game.INIT).size());
        assertEquals(0, Game.last(Game.INIT).getIntValue("ret"));
    }
}
