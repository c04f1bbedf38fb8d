/*
 * Exercises the login, session and token routes, and supplies the call helper that the other
 * account tests import. call builds the full URL, clears the messages UnityPlayer has recorded,
 * sends the JSON through Game.call and returns Game.last for that URL, failing if there is none.
 * count checks how many times a given request reached Game.server, which shows whether a route
 * contacted the server again. setUp restarts Game, runs INIT and clears the stored guest account
 * before each test.
 */
package com.beltador.gamelib.Plugin;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.utils.GameUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.AccountPaths;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Logins, session and tokens through paperRouter against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    static final String API = "papersdk://api/account/";

    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
        PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, "");
    }

    /** Calls route (under papersdk://api/account/ unless it is a full url) with json (' for ") and returns its last answer. */
    static JSONObject call(String route, String json) throws InterruptedException {
        // A route such as "login" becomes API + "login". A route that already starts with
        // papersdk: passes through unchanged.
        String url = route.startsWith("papersdk:") ? route : API + route;
        // Clears the recorded messages before calling, so an answer left by an earlier call is not
        // taken as this call's answer.
        UnityPlayer.clearMessages();
        // Single quotes are swapped for double quotes, so tests can write JSON inside Java
        // strings. As a result, no value can contain an apostrophe.
        Game.call(url, json.replace('\'', '"'));
        JSONObject answer = Game.last(url);
        assertTrue("no answer on " + url, answer != null);
        return answer;
    }

    static long count(String request) {
        // Counts exact matches of strings such as "POST /v1/user/guest" in the server's request
        // log.
        return Game.server.requests.stream().filter(request::equals).count();
    }

    @Test
    public void guestLoginCreatesTheGuestThenLogsInWithTheStoredPair() throws Exception {
        JSONObject first = call("login", "{'accountType':3}");
        assertEquals(first.toString(), 0, first.getIntValue("ret"));
        assertEquals(1, first.getIntValue("isguest"));
        assertEquals(1, first.getIntValue("isnew"));
        assertTrue(call("haslocalguest", "{}").getBooleanValue("haslocalguest"));
        assertEquals(1, call("isguest", "{}").getIntValue("isguest"));

        // If the guest-creation count stays the same across the second login, the stored pair was
        // used and no new guest was made.
        long guestRequests = count("POST /v1/user/guest");
        JSONObject again = call("login", "{'accountType':3}");
        assertEquals(0, again.getIntValue("ret"));
        assertEquals(first.getString("nid"), again.getString("nid"));
        assertEquals(0, again.getIntValue("isnew"));
        assertEquals(guestRequests, count("POST /v1/user/guest"));
    }

    @Test
    public void aRefusedStoredGuestIsDroppedAndTheDeviceGuestAskedForAgain() throws Exception {
        String nid = call("login", "{'accountType':3}").getString("nid");
        // A wrong stored password makes the stored guest's login fail. The route must still answer
        // once, with ret 0 and the same nid.
        PCPrefer.setString(PCPrefer.GUEST_PWD, "stale");
        UnityPlayer.clearMessages();
        Game.call(API + "login", "{\"accountType\":3}");
        // Exactly one answer arrives, so the failed attempt with the stored pair is not reported
        // to the game.
        assertEquals(1, Game.answers(API + "login").size());
        assertEquals(0, Game.last(API + "login").getIntValue("ret"));
        assertEquals(nid, Game.last(API + "login").getString("nid"));
    }

    @Test
    public void passwordLoginAndItsRefusals() throws Exception {
        AccountPaths.seedAccount("13800138001", "pw1");
        JSONObject ok = call("passwordlogin", "{'account':'13800138001','password':'pw1'}");
        assertEquals(0, ok.getIntValue("ret"));
        assertEquals(0, ok.getIntValue("isguest"));
        assertEquals(0, call("isguest", "{}").getIntValue("isguest"));
        assertEquals(AccountPaths.WRONG_PASSWORD, call("passwordlogin", "{'account':'13800138001','password':'x'}").getIntValue("ret"));
        assertEquals(AccountPaths.UNKNOWN_ACCOUNT, call("passwordlogin", "{'account':'13800138999','password':'pw1'}").getIntValue("ret"));
        // A missing password answers -4 with its own message, unlike the server refusals
        // WRONG_PASSWORD and UNKNOWN_ACCOUNT.
        JSONObject noPassword = call("passwordlogin", "{'account':'13800138001'}");
        assertEquals(-4, noPassword.getIntValue("ret"));
        assertEquals("password value is null", noPassword.getString("msg"));
    }

    @Test
    public void phoneCodeLoginRegistersOnFirstUse() throws Exception {
        assertEquals(0, call("phonecode", "{'phone':'13800138002'}").getIntValue("ret"));
        String code = AccountPaths.lastCode("13800138002");
        JSONObject login = call("regloginphone", "{'phone':'13800138002','verifyCode':'" + code + "'}");
        assertEquals(0, login.getIntValue("ret"));
        assertEquals(1, login.getIntValue("isnew"));
        // Logging in again with the same code succeeds with isnew 0, because the first use already
        // registered the phone.
        assertEquals(0, call("regloginphone", "{'phone':'13800138002','verifyCode':'" + code + "'}").getIntValue("isnew"));
    }

    @Test
    public void existsTellsRegisteredAccounts() throws Exception {
        AccountPaths.seedAccount("a1@example.com", "pw");
        assertEquals(1, call("exists", "{'account':'a1@example.com'}").getIntValue("exist"));
        assertEquals(0, call("exists", "{'account':'a2@example.com'}").getIntValue("exist"));
    }

    @Test
    public void tokensAreVerifiedAndRefreshed() throws Exception {
        JSONObject login = call("login", "{'accountType':3}");
        String nid = login.getString("nid");
        assertEquals(0, call("verifytoken", "{'nid':'" + nid + "','token':'" + login.getString("token") + "'}").getIntValue("ret"));
        // The login answer names the field refresh_token, the request takes refreshToken, and the
        // answer returns access_token.
        JSONObject refreshed = call("refreshtoken", "{'refreshToken':'" + login.getString("refresh_token") + "'}");
        assertEquals(0, refreshed.getIntValue("ret"));
        String token = refreshed.getString("access_token");
        assertNotEquals(login.getString("token"), token);
        assertEquals(token, PCUser.getInstance().getToken());
        // After a refresh, the old token answers BAD_TOKEN and only the new one verifies.
        assertEquals(AccountPaths.BAD_TOKEN, call("verifytoken", "{'nid':'" + nid + "','token':'" + login.getString("token") + "'}").getIntValue("ret"));
        assertEquals(0, call("verifytoken", "{'nid':'" + nid + "','token':'" + token + "'}").getIntValue("ret"));
        assertEquals(AccountPaths.BAD_REFRESH_TOKEN, call("refreshtoken", "{'refreshToken':'nope'}").getIntValue("ret"));
    }

    @Test
    public void logoutEndsTheSessionAndSessionRoutesThenAnswerNotLogin() throws Exception {
        call("login", "{'accountType':3}");
        call("submitdata", "{'zoneId':'z1','roleId':'r1'}");
        // submitdata stores the role id in GameUtil.
        assertEquals("r1", GameUtil.getInstance().getRoleId());
        Game.call(API + "logout", "{}");
        // The same JSON, carrying a password, is sent to all four routes, and each must answer ret
        // -1 and "not login".
        for (String route : new String[]{API + "isguest", API + "realnameinfo", "papersdk://api/takeovercode/create",
                "papersdk://api/takeovercode/index"}) {
            JSONObject answer = call(route, "{'password':'p'}");
            assertEquals(route, -1, answer.getIntValue("ret"));
            assertEquals("not login", answer.getString("msg"));
        }
    }
}
