package com.beltador.gamelib;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.Plugin.PCUser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import gameserver.AccountPaths;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Youth (anti-addiction) logins, online reports and token renewal through paperRouter. */
@RunWith(RobolectricTestRunner.class)
public class YouthTest {
    static final String API = "papersdk://api/account/";
    static final String ANTI = API + "antiaddiction";

    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
    }

    /** Calls route (under papersdk://api/account/) with json (' for ") and returns its last answer. */
    static JSONObject call(String route, String json) throws InterruptedException {
        UnityPlayer.clearMessages();
        // Single quotes become double quotes so payloads can be written in Java strings without
        // escaping. A value that itself contains an apostrophe would be turned into a quote as
        // well.
        Game.call(API + route, json.replace('\'', '"'));
        JSONObject answer = Game.last(API + route);
        assertTrue("no answer on " + route, answer != null);
        return answer;
    }

    static JSONObject guest() throws InterruptedException {
        // accountType 3 is the login the tests expect to come back with isguest 1.
        JSONObject login = call("youth/login", "{'accountType':3}");
        assertEquals(login.toString(), 0, login.getIntValue("ret"));
        return login;
    }

    @Test
    public void loginRoutesAnswerOnTheirOwnUrl() throws Exception {
        JSONObject login = guest();
        assertEquals(1, login.getIntValue("isguest"));
        // The youth login answers on its own URL only; nothing is recorded under the plain login
        // route.
        assertNull(Game.last(API + "login"));
        // seedAccount registers this phone and password on the test server, so the password login
        // that follows can succeed.
        AccountPaths.seedAccount("13800138101", "pw");
        assertEquals(0, call("youth/passwordlogin", "{'account':'13800138101','password':'pw'}").getIntValue("ret"));
    }

    @Test
    public void codeLoginIsCheckedForYouth() throws Exception {
        // sendCode returns the code the test server issued for this phone, and the code login then
        // presents it.
        String code = AccountPaths.sendCode("13800138102");
        JSONObject login = call("youth/regloginphone", "{'phone':'13800138102','verifyCode':'" + code + "'}");
        assertEquals(0, login.getIntValue("ret"));
        assertEquals(login.getString("nid"), PCUser.getInstance().getNid());
        // A new phone account has no real-name information yet, so hasrealinfo is 0.
        assertEquals(0, login.getIntValue("hasrealinfo"));
    }

    @Test
    public void tokensAreVerifiedRefreshedAndFastLoggedIn() throws Exception {
        JSONObject login = guest();
        String nid = login.getString("nid");
        JSONObject verified = call("youth/verifytoken", "{}");
        assertEquals(0, verified.getIntValue("ret"));
        assertEquals(nid, verified.getString("nid"));
        assertEquals(1, verified.getIntValue("is_guest"));

        JSONObject refreshed = call("youth/refreshtoken", "{}");
        assertEquals(0, refreshed.getIntValue("ret"));
        // A refresh must issue a token different from the one the login returned.
        assertNotEquals(login.getString("token"), refreshed.getString("token"));

        // fastlogin takes the first login's nid and refresh token, and the token it returns must
        // become the one PCUser holds.
        JSONObject fast = call("youth/fastlogin", "{'nid':'" + nid + "','refreshToken':'" + login.getString("refresh_token") + "'}");
        assertEquals(0, fast.getIntValue("ret"));
        assertEquals(fast.getString("token"), PCUser.getInstance().getToken());

        PCUser.getInstance().logout();
        // After logout there is no refresh token to use, so refreshtoken answers with its failure
        // message.
        assertEquals("刷新token失败: 请重新登录", call("youth/refreshtoken", "{}").getString("msg"));
    }

    @Test
    public void checkLoginRefusesEmptyValuesAndTakesAbsentOnesFromTheLogin() throws Exception {
        PCUser.getInstance().logout();
        // With nobody logged in and nothing passed, checklogin answers -1.
        assertEquals(-1, call("youth/checklogin", "{}").getIntValue("ret"));
        guest();
        JSONObject empty = call("youth/checklogin", "{'nid':'','token':''}");
        // Empty strings count as given values, so they are refused with -4 rather than filled in.
        // The call below omits the keys, which are then taken from the current guest login and
        // pass.
        assertEquals(-4, empty.getIntValue("ret"));
        assertEquals("nid为空", empty.getString("msg"));
        assertEquals(0, call("youth/checklogin", "{}").getIntValue("ret"));
    }

    @Test
    public void onlineReportsReachUnityWhileInTheGameAndAtLogout() throws Exception {
        guest();
        UnityPlayer.clearMessages();
        // submitdata with a zone and a role puts the player in the game. The online report comes
        // back as an answer on the antiaddiction route, not on submitdata.
        Game.call(API + "submitdata", "{\"zoneId\":\"z1\",\"roleId\":\"r1\"}");
        JSONObject first = Game.last(ANTI);
        assertTrue("no antiaddiction answer", first != null);
        assertEquals(first.toString(), 0, first.getIntValue("ret"));

        UnityPlayer.clearMessages();
        Game.call(API + "logout", "{}");
        List<JSONObject> last = Game.answers(ANTI);
        // Logout sends exactly one more antiaddiction report, with ret 0.
        assertEquals(last.toString(), 1, last.size());
        assertEquals(last.toString(), 0, last.get(0).getIntValue("ret"));
    }

    @Test
    public void antiAddictionTestSendsTheCannedResult30sLater() throws Exception {
        for (int type = 1; type <= 2; type++) {
            UnityPlayer.clearMessages();
            Game.call(ANTI + "/test", "{\"type\":" + type + "}");
            // Nothing arrives at first. Idling the Robolectric main looper for 30 seconds runs the
            // delayed post.
            assertNull(Game.last(ANTI));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            JSONObject result = Game.last(ANTI);
            assertEquals(type, result.getIntValue("limitType"));
            // Type 1 yields limitType 1 with 7200 seconds online today; type 2 yields limitType 2
            // with 0.
            assertEquals(type == 1 ? 7200 : 0, result.getIntValue("onlinetoday"));
        }
    }

    @Test
    public void renewalUpgradesTheRefreshTokenThroughTheServer() throws Exception {
        String old = guest().getString("refresh_token");
        JSONObject renewed = call("renewal", "{'refreshToken':'" + old + "'}");
        assertEquals(0, renewed.getIntValue("ret"));
        // The renewed refresh token replaces the one in PCUser's auth. A renewal without
        // refreshToken answers -4.
        assertEquals(renewed.getString("refresh_token"), PCUser.getInstance().getAuth().getRefresh_token());
        assertEquals(-4, call("renewal", "{}").getIntValue("ret"));
    }

    @Test
    public void faceVerifyIsNotSupportedWithoutTheFaceModule() throws Exception {
        // With no face module present, the route answers -9.
        assertEquals(-9, call("youth/faceverify", "{}").getIntValue("ret"));
    }
}
