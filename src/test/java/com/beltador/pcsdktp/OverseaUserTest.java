/*
 * Runs the oversea channel through the router: each test starts the game and sends init, then
 * calls API routes and reads their answers, checking ret codes, the server's request list, the
 * Google sign-in and AppsFlyer test stubs and stored guest credentials. The first setUp in the
 * process seeds an owned, undelivered purchase before GFApi's one-time init, which init then
 * delivers to the server. call sends API + route and returns the last answer on API + answerRoute,
 * failing when there is none.
 */
package com.beltador.pcsdktp;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.sdk.Sdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The oversea channel through paperRouter: init, third-party login, bind, logout, migrate, track, the AbsUser defaults. */
@RunWith(RobolectricTestRunner.class)
public class OverseaUserTest {
    static final String API = "papersdk://api/";

    @Before
    public void setUp() throws Exception {
        Game.start();
        // Seeded only while the SDK is not created, because GFApi's init runs once per process and
        // would not see a purchase added later.
        if (!Sdk.isOnCreated()) {
            // a purchase an earlier run bought and did not deliver: GFApi's init (once per process) finds it
            BillingClient.ownForTest(RuntimeEnvironment.getApplication(), "gem_60", "role1", "order-left-over");
        }
        UnityPlayer.clearMessages();
        Game.call(Game.INIT, Game.initJson());
    }

    /** Calls API + route with json (' for ") and returns the last answer on API + answerRoute. */
    static JSONObject call(String route, String json, String answerRoute) throws InterruptedException {
        UnityPlayer.clearMessages();
        Game.call(API + route, json.replace('\'', '"'));
        // Read without waiting, so the route must have answered by the time Game.call returns or
        // the assertion fails.
        JSONObject answer = Game.last(API + answerRoute);
        assertNotNull("no answer on " + answerRoute, answer);
        return answer;
    }

    static JSONObject call(String route, String json) throws InterruptedException {
        return call(route, json, route);
    }

    @Test
    public void initAnswersOnceFromTheChannelAndDeliversUnconsumedPurchases() {
        List<JSONObject> init = Game.answers(Game.INIT);
        // The left-over purchase does not add a second init answer.
        assertEquals(1, init.size());
        assertEquals(0, init.get(0).getIntValue("ret"));
        assertEquals("success", init.get(0).getString("msg"));
        assertTrue(Game.server.requests.contains("POST /v1/pay/deliver"));
    }

    @Test
    public void googleLoginAuthsWithTheServerCancelAnswersMinus2OtherTypesMinus1() throws Exception {
        JSONObject login = call("account/login", "{'accountType':5}");
        assertEquals(login.toString(), 0, login.getIntValue("ret"));
        assertEquals(1, login.getIntValue("isnew"));
        assertTrue(Game.server.requests.contains("POST /v1/user/tplogin"));
        // A second Google login returns the same nid as the first.
        assertEquals(login.getString("nid"), call("account/login", "{'accountType':5}").getString("nid"));

        GoogleSignIn.setNextOutcomeForTest(GoogleSignIn.CANCELED);
        assertEquals(-2, call("account/login", "{'accountType':5}").getIntValue("ret"));

        // Account type 7 is answered -1, and no youth login answer is produced.
        assertEquals(-1, call("account/login", "{'accountType':7}").getIntValue("ret"));
        assertTrue(Game.answers(API + "account/youth/login").isEmpty());
    }

    @Test
    public void guestBindsGoogleThenGoogleLoginReachesTheGuestAndLogoutSignsOut() throws Exception {
        String guest = call("account/login", "{'accountType':3}").getString("nid");
        GoogleSignIn.setNextOutcomeForTest(GoogleSignIn.CANCELED);
        // The cancelled bind answers -2; the next bind succeeds and ties Google to the guest, so
        // the Google login returns the guest's nid.
        assertEquals(-2, call("account/bind/papertotp", "{'accountType':5}").getIntValue("ret"));
        JSONObject bind = call("account/bind/papertotp", "{'accountType':5}");
        assertEquals(bind.toString(), 0, bind.getIntValue("ret"));
        assertEquals(guest, call("account/login", "{'accountType':5}").getString("nid"));

        assertEquals(0, call("account/logout", "{}").getIntValue("ret"));
        assertNull(GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void migrateKeepsTheGuestPair() throws Exception {
        // The account and password given are stored as the guest pair in PCPrefer.
        assertEquals(0, call("account/migratedata", "{'account':'g-77','password':'p-77','lastLoginType':3}").getIntValue("ret"));
        assertEquals("g-77", PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, ""));
        assertEquals("p-77", PCPrefer.getString(PCPrefer.GUEST_PWD, ""));
    }

    @Test
    public void trackReachesTheTrackerExceptFbPurchaseAndDeeplinkIsNotSupported() throws Exception {
        // In Java source the value is {\'level\':3}; after ' becomes " it is the escaped JSON
        // {"level":3}, which the tracker receives as a map with level 3.
        assertEquals(0, call("track", "{'eventName':'level_up','eventValue':'{\\'level\\':3}','eventType':1}").getIntValue("ret"));
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getLoggedEvents();
        AppsFlyerLib.Event last = events.get(events.size() - 1);
        assertEquals("level_up", last.name);
        assertEquals(3, last.values.get("level"));

        assertEquals(0, call("track", "{'eventName':'fb_mobile_purchase','eventValue':'9.99','eventType':1}").getIntValue("ret"));
        // fb_mobile_purchase is not forwarded, so the logged event count is unchanged.
        assertEquals(events.size(), AppsFlyerLib.getInstance().getLoggedEvents().size());

        assertEquals(-9, call("track/appsflyer/deeplink", "{}").getIntValue("ret"));
    }

    @Test
    public void routesLeftToAbsUserAnswer() throws Exception {
        assertEquals(-9, call("game/exit", "{}").getIntValue("ret"));
        // new String(new char[45]) is 45 NUL characters turned into 45 x's, a content answered -4.
        assertEquals(-4, call("account/bind/realname/ui", "{'content':'" + new String(new char[45]).replace('\0', 'x') + "'}").getIntValue("ret"));
        // a missing "agreed" counts as not agreed
        assertEquals(0, call("account/useragreement", "{}").getIntValue("ret"));
    }
}
