/*
 * Exercises the tlog routes of the router against the test game server and checks the lines that
 * server stores in Game.server.tlogs. setUp starts the game, sends init and blocks until the
 * server holds the active event, so each test runs after init's reports went out. awaitLog polls
 * the stored logs for up to 15 seconds, and call sends one route and settles the game until that
 * route has answered. SDK tables reach the server as pipe-separated lines and game tables as JSON,
 * so tests match prefixes and suffixes on the former and parse the latter.
 */
package com.beltador.gamelib.utils.tlog;

import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The TLog pipeline after papersdk://api/game/init, its routes and what the game server stores. */
@RunWith(RobolectricTestRunner.class)
public class TLogTest {
    static final String JOIN = "papersdk://api/tlog/join";
    static final String V2 = "papersdk://api/tlog/join/v2";
    static final String SEND = "papersdk://api/tlog/send";
    static final String INTERNAL = "papersdk://internal/tlog";
    /**
     * Matched as plain text, so the active event can be found in a JSON line without parsing every
     * stored log.
     */
    static final String ACTIVE = "\"part_event\":\"SDKRouterEventActive\"";

    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
        // Blocking here until the active event is stored means every test sees init's reports
        // already on the server before it calls a route.
        awaitLog(log -> log.contains(ACTIVE));
    }

    /** Waits for the first log the server stored that matches, and returns it. */
    public static String awaitLog(Predicate<String> match) throws InterruptedException {
        // The clock is checked on each pass, with a 50 ms sleep between full passes over the list;
        // the first match in list order is returned, not the newest one.
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (String log : Game.server.tlogs) {
                if (match.test(log)) return log;
            }
        }
        // fail throws an AssertionError, so the return below is never reached and only satisfies
        // the compiler.
        fail("no such log in " + Game.server.tlogs);
        return null;
    }

    /** Calls route with json (' for ") and waits for its answer. */
    static JSONObject call(String route, String json) throws InterruptedException {
        // The loop below waits for Game.last(route) to become non-null, so an answer left from an
        // earlier call on the same route would end it at once.
        UnityPlayer.clearMessages();
        // Lets tests write JSON with ' instead of escaped quotes; a ' inside a value is turned
        // into " as well.
        Game.call(route, json.replace('\'', '"'));
        // There is no sleep: each pass calls Game.settle to run pending work, for at most 15
        // seconds.
        for (long end = System.currentTimeMillis() + 15_000; Game.last(route) == null && System.currentTimeMillis() < end; ) {
            Game.settle();
        }
        assertNotNull("no answer on " + route, Game.last(route));
        return Game.last(route);
    }

    @Test
    public void initSendsTheActiveEventBeforeEveryQueuedReport() throws Exception {
        // These four waits make sure init's reports are all stored before the loop below copies
        // the list.
        String addOn = awaitLog(log -> log.startsWith("SDKRouterEventDeviceAddOn|"));
        awaitLog(log -> log.startsWith("QOSLogin|"));
        awaitLog(log -> log.startsWith("SDKRouterEvent|") && log.contains("|Init|"));
        awaitLog(log -> log.startsWith("PaperOpenGame|"));
        List<String> queued = new ArrayList<>();
        for (String log : Game.server.tlogs) {
            if (!log.startsWith("PaperOpenGame|")) queued.add(log); // sent directly, outside the queue
        }
        // Index 0 of the filtered list is the first queued report in the server's arrival order;
        // it is a JSON line, unlike the pipe lines around it.
        JSONObject active = JSONObject.parseObject(queued.get(0));
        assertEquals("SDKRouterEventActive", active.getString("part_event"));
        // the host forwarded neither attachBaseContext nor onCreate: reported, but only after the active event
        assertTrue(queued.get(1), queued.get(1).startsWith("SDKRouterEvent|") && queued.get(1).contains("|Exception|"));
        // The add-on line must carry the active event's requestid as its own pipe-delimited
        // column, tying both reports to the same init.
        assertTrue(addOn.contains("|" + active.getString("requestid") + "|"));
        assertEquals("1", active.getString("isinstall"));
    }

    @Test
    public void joinSendsSdkTablesAndAnswersTheServer() throws Exception {
        // EventType 1, EventValue 2 and EventStatus "1" are stored in that column order, so the
        // line ends "|1|2|1||" with two empty columns after them.
        JSONObject ok = call(JOIN, "{'name':'SDKRouterEventCustom','parameters':{'EventType':1,'EventValue':2,'EventStatus':'1'}}");
        assertEquals(ok.toString(), 0, ok.getIntValue("ret"));
        // encrypted on the way, stored decrypted
        awaitLog(log -> log.startsWith("SDKRouterEventCustom|") && log.endsWith("|1|2|1||"));
        // a column the table needs is missing
        JSONObject missing = call(JOIN, "{'name':'SDKRouterEventCustom','parameters':{'EventType':1}}");
        // The failure comes back as a nonzero ret whose msg names the first missing column, here
        // EventValue.
        assertTrue(missing.toString(), missing.getIntValue("ret") != 0 && missing.getString("msg").contains("EventValue"));
        // a value of the wrong type
        JSONObject type = call(JOIN, "{'name':'PingTrace','parameters':{'eventResult':'success','IZoneAreaID':'x'}}");
        // Only ret is checked for a bad type, so any nonzero code passes.
        assertTrue(type.toString(), type.getIntValue("ret") != 0);
        // no table name
        assertEquals("name is null", call(JOIN, "{'parameters':{'a':1}}").getString("msg"));
    }

    @Test
    public void joinOfARouterEventWithAnEmptyTypeIsStillSent() throws Exception {
        // The empty eventValue1 does not reject the event: the match "|success||login|" expects it
        // as a blank column between the result and "login".
        JSONObject ok = call(JOIN, "{'name':'SDKRouterEvent','parameters':{'eventValue7':'login','eventResult':'success','eventValue1':''}}");
        assertEquals(ok.toString(), 0, ok.getIntValue("ret"));
        awaitLog(log -> log.startsWith("SDKRouterEvent|") && log.contains("|success||login|"));
    }

    @Test
    public void joinV2ChecksTheGameTableAndSendsJson() throws Exception {
        // Because v2 lines are JSON, the "|" inside Stage stays part of the value instead of
        // splitting a column.
        JSONObject ok = call(V2, "{'name':'GameLevel','app':'game','parameters':{'level':3,'Stage':'a|b'}}");
        assertEquals(ok.toString(), 0, ok.getIntValue("ret"));
        JSONObject log = JSONObject.parseObject(awaitLog(l -> l.contains("\"part_event\":\"GameLevel\"")));
        assertEquals(3, log.getIntValue("level"));
        assertEquals("a|b", log.getString("Stage"));
        // deviceID was not passed, so its presence shows the common columns are merged into the
        // game's line.
        assertTrue(log.containsKey("deviceID"));

        // level and LEVEL count as the same field, so names are compared ignoring case.
        assertTrue(call(V2, "{'name':'T','parameters':{'level':1,'LEVEL':2}}").getString("msg").contains("duplicate fields"));
        // A v2 name that is an SDK table is refused, even with no parameters.
        assertTrue(call(V2, "{'name':'SDKRouterEvent','parameters':{}}").getString("msg").contains("already defined in SDK"));
        // DeviceId clashes with the common deviceID column despite the different case.
        assertTrue(call(V2, "{'name':'T','parameters':{'DeviceId':'x'}}").getString("msg").contains("common fields"));
    }

    @Test
    public void internalJsonReplacesColumnsIgnoringCase() throws Exception {
        // With format json, DEVICEID overwrites the common deviceID column rather than adding a
        // second key, as the next three checks show.
        assertEquals(0, call(INTERNAL, "{'name':'GameShop','app':'game','format':'json','parameters':{'DEVICEID':'dev-1','item':7}}").getIntValue("ret"));
        JSONObject log = JSONObject.parseObject(awaitLog(l -> l.contains("\"part_event\":\"GameShop\"")));
        assertEquals("dev-1", log.getString("deviceID"));
        assertTrue(!log.containsKey("DEVICEID"));
        assertEquals(7, log.getIntValue("item"));
        // A format other than json is answered -16, even when no parameters are given.
        assertEquals(-16, call(INTERNAL, "{'name':'GameShop','format':'xml'}").getIntValue("ret"));
    }

    @Test
    public void sendPostsTheGamesLineAsItIs() throws Exception {
        // Here parameters is a string, and the server stores it unchanged, so an exact equals
        // match is used.
        assertEquals(0, call(SEND, "{'parameters':'GameLine|a|b'}").getIntValue("ret"));
        awaitLog("GameLine|a|b"::equals);
        // a payload that is no JSON object is answered on send itself
        assertEquals(-1, call(SEND, "[1]").getIntValue("ret"));
    }

    @Test
    public void deviceInfoAnswersTheCommonColumns() throws Exception {
        JSONObject info = call("papersdk://api/tlog/getdeviceinfo", "{}");
        assertTrue(info.toString(), info.containsKey("deviceID") && info.containsKey("sdkVersion"));
        assertTrue(!info.containsKey("part_event"));
    }

    @Test
    public void aLogTheServerCannotTakeIsCachedAndSentAfterTheNextConfigFetch() throws Exception {
        // Saved so the finally block restores it for the later init and for other tests.
        Object url = Game.server.config.get("send_tlog_url");
        try {
            // A loopback address on port 1, where no server is expected to accept the tlog post.
            Game.server.config.put("send_tlog_url", "http://127.0.0.1:1");
            // Init is sent again so the SDK fetches the config holding the unreachable URL.
            Game.call(Game.INIT, Game.initJson());
            JSONObject down = call(V2, "{'name':'GameDown','app':'game','parameters':{'n':1}}");
            assertTrue(down.toString(), down.getIntValue("ret") != 0);
        } finally {
            Game.server.config.put("send_tlog_url", url);
        }
        // The failed log must not have reached the server before the config is fixed.
        assertTrue(Game.server.tlogs.stream().noneMatch(l -> l.contains("GameDown")));
        // This init fetches the restored config, and the cached GameDown log is sent after that
        // fetch.
        Game.call(Game.INIT, Game.initJson());
        awaitLog(l -> l.contains("\"part_event\":\"GameDown\""));
    }

    @Test
    public void guestRegisterAndPayReachTheServerAsTheirLogs() throws Exception {
        // accountType 3 is the guest login that registers a new guest.
        assertEquals(0, call("papersdk://api/account/login", "{'accountType':3}").getIntValue("ret"));
        // register of a new guest: eventValue1 3 (guest), eventValue2 2, then EventType/EventValue/EventStatus
        String event = awaitLog(l -> l.startsWith("SDKRouterEvent|") && l.contains("|success||Regitser|"));
        assertTrue(event, event.contains("|3|2|"));
        awaitLog(l -> l.startsWith("SDKRouterEventCustom|") && l.endsWith("|3|2|1||"));

        // The answer is not checked; only the two PaperCharge lines written for the order and the
        // billing result are.
        call("papersdk://api/pay/buy", "{'zoneId':'z1','roleId':'r1','age':20,'price':'0.99','currency':'USD','money':'0.99',"
                + "'productName':'Gems','channelProductId':'gem_60','payMethod':0}");
        // the order step (0, ret 0), then the billing answer (1, unpaid: user cancelled)
        awaitLog(l -> l.startsWith("PaperCharge|") && l.endsWith("|gem_60|Gems|0.99|USD|0.99|z1|r1|0|0"));
        awaitLog(l -> l.startsWith("PaperCharge|") && l.endsWith("|gem_60|Gems|0.99|USD|0.99|z1|r1|1|1"));
    }
}
