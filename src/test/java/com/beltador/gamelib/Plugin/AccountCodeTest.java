/*
 * Exercises the routes for sending codes, checking codes, registering, resetting passwords and
 * storing real names, all through Game.call. Codes come from AccountPaths.sendCode, or from
 * AccountPaths.lastCode by address once a route has sent one. Most successes are then confirmed by
 * logging in with the resulting password. setUp restarts Game and re-runs INIT before each test;
 * it does not clear the stored guest account the way the other account tests do.
 */
package com.beltador.gamelib.Plugin;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.AccountPaths;
import host.Game;

import static com.beltador.gamelib.Plugin.AccountLoginTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Verification codes, register, password resets and real name through paperRouter. */
@RunWith(RobolectricTestRunner.class)
public class AccountCodeTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
    }

    /**
     * Fails unless passwordlogin answers ret 0 and leaves that account logged in. AccountBindTest
     * uses it too.
     */
    static void login(String account, String password) throws InterruptedException {
        assertEquals(0, call("passwordlogin", "{'account':'" + account + "','password':'" + password + "'}").getIntValue("ret"));
    }

    @Test
    public void phoneAndEmailCodesAreSent() throws Exception {
        assertEquals(0, call("phonecode", "{'phone':'13900139001'}").getIntValue("ret"));
        assertNotNull(AccountPaths.lastCode("13900139001"));
        assertEquals(0, call("emailcode", "{'email':'c1@example.com'}").getIntValue("ret"));
        assertNotNull(AccountPaths.lastCode("c1@example.com"));
    }

    @Test
    public void codeGoesToTheAddressOrToTheLoggedInAccountsOwn() throws Exception {
        // Type 0 sends the code to the given account. Type 1 together with an account answers -4,
        // whereas type 1 without an account sends the code to the logged-in user's own phone.
        assertEquals(0, call("code", "{'account':'c2@example.com','type':0}").getIntValue("ret"));
        assertNotNull(AccountPaths.lastCode("c2@example.com"));
        assertEquals(-4, call("code", "{'account':'c2@example.com','type':1}").getIntValue("ret"));
        assertEquals("type error", call("code", "{'type':7}").getString("msg"));
        // After logout, type 1 has no logged-in account, so it answers "not login".
        call("logout", "{}");
        assertEquals("not login", call("code", "{'type':1}").getString("msg"));

        AccountPaths.seedAccount("13900139002", "pw");
        login("13900139002", "pw");
        assertEquals(0, call("code", "{'type':1}").getIntValue("ret"));
        assertNotNull(AccountPaths.lastCode("13900139002"));
        // The seeded account is a phone only, so type 2 answers NO_ADDRESS.
        assertEquals(AccountPaths.NO_ADDRESS, call("code", "{'type':2}").getIntValue("ret"));
    }

    @Test
    public void verifyCodeChecksTheCodeAndAnswersItsErrorsOnItsOwnRoute() throws Exception {
        String code = AccountPaths.sendCode("13900139003");
        // Without a type, a phone account is checked directly. An email needs type 2.
        assertEquals(0, call("verifycode", "{'account':'13900139003','code':'" + code + "'}").getIntValue("ret"));
        assertEquals(AccountPaths.WRONG_CODE, call("verifycode", "{'account':'13900139003','code':'x'}").getIntValue("ret"));
        String mail = AccountPaths.sendCode("c3@example.com");
        assertEquals(0, call("verifycode", "{'account':'c3@example.com','code':'" + mail + "','type':2}").getIntValue("ret"));
        // The bare account "c3" with no type answers "account type error", while the unknown type
        // 5 answers "type error".
        assertEquals("account type error", call("verifycode", "{'account':'c3','code':'1'}").getString("msg"));
        assertEquals("type error", call("verifycode", "{'code':'1','type':5}").getString("msg"));
        call("logout", "{}");
        assertEquals("not login", call("verifycode", "{'code':'1','type':1}").getString("msg"));

        AccountPaths.seedAccount("13900139004", "pw");
        login("13900139004", "pw");
        String own = AccountPaths.sendCode("13900139004");
        // Type 1 without an account checks the code against the logged-in phone account.
        assertEquals(0, call("verifycode", "{'code':'" + own + "','type':1}").getIntValue("ret"));
    }

    @Test
    public void registerRegphoneAndRegemailCreateAccountsThatLogIn() throws Exception {
        String code = AccountPaths.sendCode("13900139005");
        JSONObject registered = call("register", "{'account':'13900139005','verifyCode':'" + code + "','password':'p5'}");
        assertEquals(0, registered.getIntValue("ret"));
        assertTrue(registered.getLongValue("nid") > 0);
        // Registering the same account again, even with a valid code, answers ACCOUNT_EXISTS.
        assertEquals(AccountPaths.ACCOUNT_EXISTS, call("register", "{'account':'13900139005','verifyCode':'" + code + "','password':'p5'}").getIntValue("ret"));
        login("13900139005", "p5");

        code = AccountPaths.sendCode("c5@example.com");
        // An email needs type 2 on register. regphone and regemail are separate routes: regphone
        // takes phone and verifyCode, and regemail takes code together with real-name fields.
        assertEquals(0, call("register", "{'account':'c5@example.com','verifyCode':'" + code + "','password':'p6','type':2}").getIntValue("ret"));
        login("c5@example.com", "p6");

        code = AccountPaths.sendCode("13900139006");
        assertEquals(0, call("regphone", "{'phone':'13900139006','verifyCode':'" + code + "','password':'p7'}").getIntValue("ret"));
        login("13900139006", "p7");

        code = AccountPaths.sendCode("c6@example.com");
        assertEquals(0, call("regemail", "{'account':'c6@example.com','code':'" + code + "','password':'p8','realName':'Li','realId':'110101199003071234'}").getIntValue("ret"));
        login("c6@example.com", "p8");
    }

    @Test
    public void passwordsAreResetWithACode() throws Exception {
        AccountPaths.seedAccount("13900139007", "old");
        AccountPaths.seedAccount("c7@example.com", "old");
        String code = AccountPaths.sendCode("13900139007");
        // The phone and email routes reset by account. The generic resetpass route takes the type
        // instead.
        assertEquals(0, call("resetpass/phone", "{'account':'13900139007','code':'" + code + "','password':'n1'}").getIntValue("ret"));
        login("13900139007", "n1");
        code = AccountPaths.sendCode("c7@example.com");
        assertEquals(0, call("resetpass/email", "{'account':'c7@example.com','code':'" + code + "','password':'n2'}").getIntValue("ret"));
        login("c7@example.com", "n2");
        code = AccountPaths.sendCode("c7@example.com");
        assertEquals(0, call("resetpass", "{'account':'c7@example.com','code':'" + code + "','password':'n3','type':2}").getIntValue("ret"));
        login("c7@example.com", "n3");

        // Logs in as the phone again because the session is currently c7. resetpass with type 1
        // and no account resets the logged-in account's password.
        login("13900139007", "n1");
        code = AccountPaths.sendCode("13900139007");
        assertEquals(0, call("resetpass", "{'code':'" + code + "','password':'n4','type':1}").getIntValue("ret"));
        login("13900139007", "n4");
        call("logout", "{}");
        assertEquals("not login", call("resetpass", "{'code':'1','password':'n','type':1}").getString("msg"));
    }

    @Test
    public void realNameIsStoredAndQueried() throws Exception {
        AccountPaths.seedAccount("13900139008", "pw");
        login("13900139008", "pw");
        // Before bind/realname, realnameinfo reports hasrealinfo 0. Afterwards it reports 1 and
        // returns the stored name.
        assertEquals(0, call("realnameinfo", "{}").getIntValue("hasrealinfo"));
        assertEquals(0, call("bind/realname", "{'realName':'Wang','realId':'110101199003071234'}").getIntValue("ret"));
        JSONObject info = call("realnameinfo", "{}");
        assertEquals(1, info.getIntValue("hasrealinfo"));
        assertEquals("Wang", info.getString("realname"));
    }
}
