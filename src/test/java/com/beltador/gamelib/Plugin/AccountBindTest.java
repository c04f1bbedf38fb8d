/*
 * Exercises the account-binding routes through Game.call: it binds a guest to an email or a phone,
 * moves guest or third-party logins onto email/password accounts, moves an account to another
 * device with a takeover code, and binds security accounts. Each test starts from setUp, which
 * restarts Game, re-runs INIT and clears the stored guest account, so the first guest login
 * creates a new guest. Verification codes are read back from AccountPaths (sendCode or lastCode)
 * and placed in the route JSON. Route calls and password logins go through helpers shared with
 * AccountLoginTest and AccountCodeTest, and each of those helpers asserts that the route answered.
 */
package com.beltador.gamelib.Plugin;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.utils.DeviceInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.AccountPaths;
import host.Game;

import static com.beltador.gamelib.Plugin.AccountCodeTest.login;
import static com.beltador.gamelib.Plugin.AccountLoginTest.call;
import static com.beltador.gamelib.utils.tlog.TLogTest.awaitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Binds, takeover codes and the security account through paperRouter. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
    /**
     * This is a full papersdk: URL, so the shared call helper uses it as it is instead of putting
     * the account API path in front of it.
     */
    static final String TAKEOVER = "papersdk://api/takeovercode/";

    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
        // Without this, a guest pair stored by an earlier test would be reused, and guestLogin
        // would return an old nid instead of a new guest.
        PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, "");
    }

    /**
     * Logs in with accountType 3 and fails the test unless ret is 0. Callers read nid from the
     * answer, or read the guest account and password that the login leaves in PCPrefer.
     */
    static JSONObject guestLogin() throws InterruptedException {
        JSONObject login = call("login", "{'accountType':3}");
        assertEquals(0, login.getIntValue("ret"));
        return login;
    }

    @Test
    public void guestIsBoundToAnEmailWithItsCode() throws Exception {
        String nid = guestLogin().getString("nid");
        String code = AccountPaths.sendCode("b1@example.com");
        // Type 0 with an email address is accepted here. In the phone test, type 1 with an email
        // address is refused with -4.
        JSONObject bound = call("bind/guest", "{'account':'b1@example.com','verifyCode':'" + code + "','type':0}");
        assertEquals(0, bound.getIntValue("ret"));
        // The bind answer carries a refresh token, and PCUser must now hold that same token, so
        // the bind replaces the session's auth.
        assertEquals(bound.getString("refreshToken"), PCUser.getInstance().getAuth().getRefresh_token());
        // Once bound, the device no longer reports a local guest and isguest turns to 0, while
        // bind/info for the same nid shows the email.
        assertFalse(call("haslocalguest", "{}").getBooleanValue("haslocalguest"));
        assertEquals(0, call("isguest", "{}").getIntValue("isguest"));
        JSONObject info = call("bind/info", "{'nid':'" + nid + "'}");
        assertEquals("b1@example.com", info.getString("email"));
        assertEquals(0, info.getIntValue("isguest"));
        // Sending the same bind again with the same code, and with no type, now answers -5.
        assertEquals(-5, call("bind/guest", "{'account':'b1@example.com','verifyCode':'" + code + "'}").getIntValue("ret"));
    }

    @Test
    public void guestIsBoundToAPhone() throws Exception {
        String nid = guestLogin().getString("nid");
        // An email account with type 1 is refused with -4, so the phone bind goes through its own
        // route, bind/guesttophone, which takes phone and verifyCode.
        assertEquals(-4, call("bind/guest", "{'account':'b2@example.com','verifyCode':'1','type':1}").getIntValue("ret"));
        String code = AccountPaths.sendCode("13700137001");
        assertEquals(0, call("bind/guesttophone", "{'phone':'13700137001','verifyCode':'" + code + "'}").getIntValue("ret"));
        assertEquals("13700137001", call("bind/info", "{'nid':'" + nid + "'}").getString("phone"));
        // A second phone bind answers with the message "no local guest account", because the first
        // bind left no local guest behind.
        assertEquals("no local guest account", call("bind/guesttophone", "{'phone':'13700137001','verifyCode':'" + code + "'}").getString("msg"));
    }

    @Test
    public void guestPairAndThirdPartyAccountsAreBoundToEmailsWithPasswords() throws Exception {
        guestLogin();
        // bind/guesttoemail takes the guest pair as gAct/gPwd together with the new email
        // credentials, so the pair is read back from PCPrefer, where the guest login stored it.
        String gAct = PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, ""), gPwd = PCPrefer.getString(PCPrefer.GUEST_PWD, "");
        assertEquals(0, call("bind/guesttoemail", "{'gAct':'" + gAct + "','gPwd':'" + gPwd + "','eAct':'b3@example.com','ePwd':'e3'}").getIntValue("ret"));
        // A password login with the new email and password proves that the bind produced a working
        // credential.
        login("b3@example.com", "e3");

        // The seeded phone account gives a non-guest session, and bind/tptoemail then binds it by
        // that session's nid and token.
        AccountPaths.seedAccount("13700137002", "pw");
        login("13700137002", "pw");
        String nid = PCUser.getInstance().getNid(), token = PCUser.getInstance().getToken();
        assertEquals(0, call("bind/tptoemail", "{'nid':'" + nid + "','token':'" + token + "','account':'b4@example.com','password':'e4'}").getIntValue("ret"));
        login("b4@example.com", "e4");
    }

    @Test
    public void takeoverCodeMovesTheAccountToAnotherDevice() throws Exception {
        String nid = guestLogin().getString("nid");
        String oldAccount = PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, ""), oldPassword = PCPrefer.getString(PCPrefer.GUEST_PWD, "");
        // create returns a code, and index must return the same code for the logged-in account.
        String code = call(TAKEOVER + "create", "{'password':'t1'}").getString("code");
        assertEquals(code, call(TAKEOVER + "index", "{}").getString("code"));
        // A takeover attempted while still logged in answers -6, so the test logs out before the
        // real takeover.
        assertEquals(-6, call(TAKEOVER + "takeover", "{'code':'" + code + "','password':'t1'}").getIntValue("ret"));

        call("logout", "{}");
        // A wrong password answers WRONG_TAKEOVER, and the right password then succeeds, so a
        // failed attempt leaves the code usable.
        assertEquals(AccountPaths.WRONG_TAKEOVER, call(TAKEOVER + "takeover", "{'code':'" + code + "','password':'x'}").getIntValue("ret"));
        assertEquals(0, call(TAKEOVER + "takeover", "{'code':'" + code + "','password':'t1'}").getIntValue("ret"));
        // After the takeover, guestlogin with generate false must return the original nid. This
        // shows the account now belongs to this device.
        JSONObject login = call(TAKEOVER + "guestlogin", "{'bindDevice':true,'generate':false}");
        assertEquals(0, login.getIntValue("ret"));
        assertEquals(nid, login.getString("nid"));

        // With the old guest pair put back into PCPrefer, guestlogin answers -8.
        PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, oldAccount);
        PCPrefer.setString(PCPrefer.GUEST_PWD, oldPassword);
        assertEquals(-8, call(TAKEOVER + "guestlogin", "{'bindDevice':true,'generate':false}").getIntValue("ret"));
    }

    @Test
    public void takeoverGuestLoginAnswersRefusalsAndKeepsTheSessionOnFailure() throws Exception {
        // The device key is the Android id and the serial joined by "_". This test adds that key
        // to AccountPaths.bannedDevices.
        String device = DeviceInfoUtils.getAndroidId(Game.activity) + "_" + DeviceInfoUtils.getSerial(Game.activity);
        AccountPaths.bannedDevices.add(device);
        assertEquals(AccountPaths.DEVICE_BANNED, call(TAKEOVER + "guestlogin", "{'bindDevice':true,'generate':true}").getIntValue("ret"));
        // Waits for an SDKRouterEvent log line that reports a failed register carrying 1017.
        awaitLog(log -> log.startsWith("SDKRouterEvent|") && log.contains("|fail||Regitser|1017|"));
        // Removes the ban so that the later guestlogin calls in this test are not refused for the
        // device.
        AccountPaths.bannedDevices.remove(device);

        // With bindDevice false and generate true, a guest session is created whose nid can then
        // be banned on the server.
        JSONObject session = call(TAKEOVER + "guestlogin", "{'bindDevice':false,'generate':true}");
        assertEquals(0, session.getIntValue("ret"));
        // After the account is banned, guestlogin answers ACCOUNT_BANNED, yet PCUser keeps the
        // earlier nid and isguest stays 1, so a refused login leaves the current session in place.
        AccountPaths.account(Long.parseLong(session.getString("nid"))).banned = true;
        assertEquals(AccountPaths.ACCOUNT_BANNED, call(TAKEOVER + "guestlogin", "{'bindDevice':true,'generate':false}").getIntValue("ret"));
        assertEquals(session.getString("nid"), PCUser.getInstance().getNid());
        assertEquals(1, call("isguest", "{}").getIntValue("isguest"));
    }

    @Test
    public void securityAccountIsBoundQueriedChangedAndResetsThePassword() throws Exception {
        // Binding needs two codes: one sent to s1 itself, and one sent to the future safe email
        // through security/code/send with safeType 2.
        AccountPaths.seedAccount("s1@example.com", "pw");
        String own = AccountPaths.sendCode("s1@example.com");
        // safeType 2 is used here with an email, and safeType 1 is used later with a phone. The
        // bind call itself passes safeType 0 for the same email.
        assertEquals(0, call("security/code/send", "{'account':'safe1@example.com','type':0,'safeType':2}").getIntValue("ret"));
        String safe = AccountPaths.lastCode("safe1@example.com");
        assertEquals(0, call("security/bind/account", "{'account':'s1@example.com','code':'" + own + "','type':0,"
                + "'safeAccount':'safe1@example.com','safeCode':'" + safe + "','safeType':0}").getIntValue("ret"));
        assertEquals("safe1@example.com", call("security/get", "{'account':'s1@example.com','type':2}").getString("safeemail"));

        // With account s1 and safeType 2, the code goes to the bound safe email, which is why
        // lastCode is read for safe1 and not for s1.
        assertEquals(0, call("security/code/send", "{'account':'s1@example.com','type':0,'safeType':2}").getIntValue("ret"));
        String current = AccountPaths.lastCode("safe1@example.com");
        assertEquals(0, call("security/code/verify", "{'account':'s1@example.com','safeCode':'" + current + "','type':0,'safeType':2}").getIntValue("ret"));
        // resetpass accepts the same safe code that was verified just before, so
        // security/code/verify leaves the code usable.
        assertEquals(0, call("security/resetpass", "{'account':'s1@example.com','password':'np','type':0,'safeCode':'" + current + "','safeType':2}").getIntValue("ret"));
        login("s1@example.com", "np");

        assertEquals(0, call("security/code/send", "{'account':'13700137003','type':0,'safeType':1}").getIntValue("ret"));
        String next = AccountPaths.lastCode("13700137003");
        // Rebinding needs the current safe code (currSafeType 2) and a new code sent to the phone.
        // The route name secuity is used as it stands.
        assertEquals(0, call("security/bind/secuity", "{'account':'s1@example.com','type':0,'currSafeType':2,'currSafeCode':'" + current + "',"
                + "'safeAccount':'13700137003','safeCode':'" + next + "','safeType':1}").getIntValue("ret"));
        // Afterwards safephone is set and safeemail is null, so the phone replaced the email
        // rather than being added beside it.
        JSONObject now = call("security/get", "{'account':'s1@example.com','type':0}");
        assertEquals("13700137003", now.getString("safephone"));
        assertEquals(null, now.getString("safeemail"));
    }

    @Test
    public void securityRoutesRefuseBadAccountsAndTypes() throws Exception {
        // Each route answers a wrong type with its own message: type 1 on security/get, safeType 0
        // on code/send, and a phone safe account with safeType 2 on bind/account.
        assertEquals("account type error", call("security/get", "{'account':'s2@example.com','type':1}").getString("msg"));
        assertEquals("safe type error", call("security/code/send", "{'account':'s2@example.com','type':0,'safeType':0}").getString("msg"));
        assertEquals("safe account type error", call("security/bind/account", "{'account':'s2@example.com','code':'1','type':0,"
                + "'safeAccount':'13700137004','safeCode':'1','safeType':2}").getString("msg"));
    }
}
