/*
 * Checks that an init call through Game starts the config fetch, and that routes gated on init
 * stay refused until an init succeeds. setUp restarts Game, clears the Unity messages and
 * registers a Recorder, whose events land in the static EVENTS list. The init helper then settles
 * Game until that list holds FINISH. The tests read both the route answers Game records and these
 * fetch events, so the listener has to be registered before any init.
 */
package com.beltador.gamelib;

import com.beltador.gamelib.model.bean.ConfigResult;
import com.beltador.gamelib.utils.FetchSdkConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Init followed by the config fetch (POST /v1/config), and the routes that wait for init. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    private static final String FACE = "papersdk://api/account/youth/faceverify";
    /**
     * A copy-on-write list lets the listener append while a test compares or iterates the list,
     * without a ConcurrentModificationException.
     */
    static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    /** What a plug-in hears of the fetch; the ret of a SUCCESS answer added. */
    public static class Recorder implements FetchSdkConfig.OnFetchListener {
        @Override
        public void onEvent(FetchSdkConfig.Status status, Object data) {
            // A ConfigResult payload is recorded as, for example, "SUCCESS:0" or "SUCCESS:1013".
            // Any other payload, null included, records only the status name, such as "ORIGIN" or
            // "FINISH".
            EVENTS.add(data instanceof ConfigResult ? status + ":" + ((ConfigResult) data).getRet() : status.name());
        }
    }

    /** Game.settle, and more while the config fetch is still on its way (a loaded machine answers slowly). */
    static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done holds, or else after 20 settles. A fetch slower than that leaves
        // the events incomplete, and the assertions on EVENTS then fail instead of the test
        // hanging.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) Game.settle();
    }

    private static void init(String json) throws InterruptedException {
        Game.call(Game.INIT, json);
        settleUntil(() -> EVENTS.contains("FINISH"));
    }

    @Before
    public void setUp() throws Exception {
        Game.start();
        UnityPlayer.clearMessages();
        DALREMEX.getInstance().addOnFetchConfigListener(new Recorder());
        // Cleared after the listener is added, so events heard during setup are not part of any
        // test's expected list.
        EVENTS.clear();
    }

    @Test
    public void routesWaitForASuccessfulInitWhichFetchesTheConfigAndAppliesIt() throws Exception {
        // an init that fails (no client id) leaves the routes that depend on init refused
        Game.call(Game.INIT, Game.initJson().replace("\"clientId\":\"1001\",", ""));
        // Without the clientId entry, init answers -4. Init has then not succeeded, so the face
        // route answers -1.
        assertEquals(-4, Game.last(Game.INIT).getIntValue("ret"));
        Game.call(FACE, "{}");
        assertEquals(-1, Game.last(FACE).getIntValue("ret"));
        assertFalse(DALREMEX.isInitSuccess());

        // This entry in the test server's config is the value that getRetryTimes must report once
        // the fetch has applied it.
        Game.server.config.put("deliver_retry_count", 7);
        init(Game.initJson());
        assertEquals(0, Game.last(Game.INIT).getIntValue("ret"));
        // The events are compared exactly and in order: ORIGIN, then the success with ret 0, then
        // FINISH.
        assertEquals(Arrays.asList("ORIGIN", "SUCCESS:0", "FINISH"), EVENTS);
        assertTrue(DALREMEX.getInstance().isInitialized());
        assertEquals(7, DALREMEX.getInstance().getRetryTimes());
        // the refused route runs now (its module is absent)
        Game.call(FACE, "{}");
        // A "not support" message instead of ret -1 shows that the init gate has opened.
        assertEquals("not support", Game.last(FACE).getString("msg"));
    }

    @Test
    public void badSigIsRefusedAndTheSdkKeepsItsConfig() throws Exception {
        Game.server.config.put("deliver_retry_count", 7);
        init(Game.initJson());
        // Cleared so that the second init's events are compared on their own.
        EVENTS.clear();
        Game.server.config.put("deliver_retry_count", 9);
        // Renaming the "k" key in the init JSON spoils the signature. Init still answers 0, but
        // the fetch reports ret 1013, and the retry count stays at 7 rather than taking the 9 now
        // on the server.
        init(Game.initJson().replace("\"k\"", "\"bad\""));
        assertEquals(0, Game.last(Game.INIT).getIntValue("ret"));
        assertEquals(Arrays.asList("ORIGIN", "SUCCESS:1013", "FINISH"), EVENTS);
        assertEquals(7, DALREMEX.getInstance().getRetryTimes());
    }

    @Test
    public void serverDownStillInitsAndTheFetchFails() throws Exception {
        int closed;
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
        // so the fetch cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        init(Game.initJson().replace(Game.server.url(), "http://127.0.0.1:" + closed + "/"));
        assertEquals(0, Game.last(Game.INIT).getIntValue("ret"));
        // A failed fetch reports only FAILED then FINISH, and init still completes.
        assertEquals(Arrays.asList("FAILED", "FINISH"), EVENTS);
        assertTrue(DALREMEX.getInstance().isInitialized());
    }
}
