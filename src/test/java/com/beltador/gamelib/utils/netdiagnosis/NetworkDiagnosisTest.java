/*
 * Tests the SDK's network probes: the monitors listed in the fetched config, the checkUI diagnosis
 * dialog, the TraceRoute library called directly, and the emulator check. setUp puts the probe
 * lists into the server's config before init, so the SDK picks them up when it fetches its config.
 * Probe results come back as PingTrace lines in the server's tlogs, which awaitLog scans until a
 * pattern matches.
 */
package com.beltador.gamelib.utils.netdiagnosis;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.DALREMEX;
import com.beltador.trace.TraceRoute;
import com.beltador.trace.TraceRouteResult;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.regex.Pattern;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Network probes after the config fetch and in the diagnosis dialog (libtrace stand-in), and the emulator check. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosisTest {
    static final String CHECK_UI = "papersdk://api/monitor/network/checkUI";
    static final String EMULATOR = "papersdk://api/device/isEmulator";

    @Before
    public void setUp() throws Exception {
        Game.start();
        // network_monitor entries name a host and a probe type. Single quotes are swapped for
        // double quotes before parsing.
        Game.server.config.put("network_monitor", JSONArray.parse("[{'name':'api','host':'127.0.0.1','type':'ping','count':2},"
                + "{'name':'route','host':'127.0.0.1','type':'traceroute'}]".replace('\'', '"')));
        Game.server.config.put("netDiagnosis", JSONArray.parse("[{\"name\":\"api\",\"host\":\"127.0.0.1\",\"count\":2}]"));
        // netDiagnosis2 is stored as a JSON string rather than a parsed array, and points at the
        // server's own config URL.
        Game.server.config.put("netDiagnosis2", "[{\"name\":\"web\",\"url\":\"" + Game.server.url() + "v1/config\"}]");
        Game.call(Game.INIT, Game.initJson());
        UnityPlayer.clearMessages();
    }

    /**
     * Sleeps 50 ms between scans of every log received so far, for up to 20 s. On a timeout it
     * fails and lists all the logs.
     */
    static String awaitLog(Pattern pattern) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (String log : Game.server.tlogs) {
                if (pattern.matcher(log).find()) return log;
            }
        }
        fail("no log like " + pattern + " in " + Game.server.tlogs);
        return null;
    }

    @Test
    public void theConfigsMonitorsAreProbedAndReportedAsPingTrace() throws Exception {
        // host | ip | type | loss % | avg ms | BoxID | eventResult | extra
        awaitLog(Pattern.compile("^PingTrace\\|.*\\|127\\.0\\.0\\.1\\|127\\.0\\.0\\.1\\|ping\\|0\\|[^|]+\\|[^|]*\\|success\\|$"));
        String route = awaitLog(Pattern.compile("^PingTrace\\|.*\\|127\\.0\\.0\\.1\\|127\\.0\\.0\\.1\\|traceroute\\|"));
        // The traceroute line carries its output in the extra field, and that output starts with
        // the trace header.
        assertTrue(route, route.contains("|success|traceroute to 127.0.0.1"));
    }

    @Test
    public void checkUiShowsWhatTheDialogsProbesMeasured() throws Exception {
        Game.call(CHECK_UI, "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> done = new ArrayList<>();
        // Settles the game until a view in the dialog contains "done", for up to 20 s.
        for (long end = System.currentTimeMillis() + 20_000; done.isEmpty() && System.currentTimeMillis() < end; ) {
            Game.settle();
            dialog.getWindow().getDecorView().findViewsWithText(done, "done", View.FIND_VIEWS_WITH_TEXT);
        }
        String text = ((TextView) done.get(0)).getText().toString();
        assertTrue(text, text.contains("[api] ping 127.0.0.1 (127.0.0.1): 2/2 received, loss 0%"));
        assertTrue(text, text.contains("[web] http " + Game.server.url() + "v1/config: HTTP 200 in "));
        // The web entry sets no count, yet its ping reports 4/4, while the api entry's count of 2
        // gives 2/2.
        assertTrue(text, text.contains("[web] ping 127.0.0.1 (127.0.0.1): 4/4 received"));
        dialog.dismiss();
        Game.settle();
        // The route answers with ret 0 only after the dialog is dismissed.
        assertEquals(0, Game.last(CHECK_UI).getIntValue("ret"));

        // With no activity the call fails with "context is null". The finally block puts the
        // activity back even if the assert fails.
        DALREMEX.getInstance().setActivity(null);
        try {
            Game.call(CHECK_UI, "{}");
            assertEquals("context is null", Game.last(CHECK_UI).getString("msg"));
        } finally {
            DALREMEX.getInstance().setActivity(Game.activity);
        }
    }

    @Test
    public void theBackKeyCancelsTheDialogWithOneAnswer() throws Exception {
        Game.call(CHECK_UI, "{}");
        ShadowDialog.getLatestDialog().onBackPressed();
        Game.settle();
        // Pressing back gives exactly one answer, with msg "cancel".
        assertEquals(1, Game.answers(CHECK_UI).size());
        assertEquals("cancel", Game.last(CHECK_UI).getString("msg"));
    }

    @Test
    public void aTraceRouteThatReportsNoHopKeepsNothingOfThePreviousRun() {
        TraceRouteResult reached = TraceRoute.traceRoute("127.0.0.1", null);
        assertEquals(0, reached.getCode());
        assertEquals("127.0.0.1", reached.getHostIp());
        // An empty host list runs right after a successful trace, and still reports a nonzero
        // code, null host and IP, ttl -1 and an empty hop map.
        TraceRouteResult none = TraceRoute.traceRoute(new String[0], null);
        assertTrue(none.getCode() != 0);
        assertNull(none.getHost());
        assertNull(none.getHostIp());
        assertEquals(-1, none.getTtl());
        assertTrue(none.getTtlMap().isEmpty());
    }

    @Test
    public void isEmulatorAnswersFromTheBuild() throws Exception {
        Game.call(EMULATOR, "{}");
        JSONObject device = Game.last(EMULATOR);
        assertEquals(0, device.getIntValue("ret"));
        // The default test build is not reported as an emulator. After the fingerprint changes the
        // answer becomes true, so Build is read on each call.
        assertFalse(device.getBooleanValue("isEmulator"));
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        Game.call(EMULATOR, "{}");
        assertTrue(Game.last(EMULATOR).getBooleanValue("isEmulator"));
    }
}
