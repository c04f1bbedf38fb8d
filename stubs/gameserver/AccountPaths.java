/*
 * Part of the game-server stand-in (see GameServer): accounts. Answers the paths of the SDK's UserApi
 * (v1/login, v1/user/...; its v1/risk/... paths are in RiskPaths) and SafeAccountApi (v1/security/...). In memory it keeps accounts
 * (phone/email + password, nid, real-name record, safe email/phone, third-party ids, takeover code), guest
 * accounts per device, verification codes, tokens and refresh tokens. Nothing is really sent: a code "sent" to an
 * address is printed ("[game-server] code for ADDRESS: CODE") and kept in memory; lastCode(address) gives it.
 */
package gameserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared state is held in static fields guarded by LOCK; each route is registered through path(),
 * which runs the whole handler under LOCK, so the helpers below take no lock of their own.
 */
public final class AccountPaths {
    /** How long a verification code stays valid. */
    public static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    /**
     * Each code is sent as the ret value of a GameServer.result answer; success answers use ret 0.
     */
    public static final int MISSING_PARAMETER = 1001, UNKNOWN_ACCOUNT = 1002, WRONG_PASSWORD = 1003, WRONG_CODE = 1004,
            CODE_EXPIRED = 1005, ACCOUNT_EXISTS = 1006, BAD_TOKEN = 1007, BAD_REFRESH_TOKEN = 1008,
            GUEST_UNKNOWN = 1009, NOT_GUEST = 1010, WRONG_TAKEOVER = 1011, ALREADY_BOUND = 1012,
            NO_ADDRESS = 1014, NO_TAKEOVER_CODE = 1015, BAD_REAL_NAME = 1016, DEVICE_BANNED = 1017,
            ACCOUNT_BANNED = 1018, GUEST_GONE = 1020;

    /** One account. Fields are public so that tests can look at them. */
    public static class Account {
        /**
         * Taken from nextNid in create(), so it is unique within the process and never reused,
         * even if the account later loses its guest status.
         */
        public final long nid;
        public String phone, email, password;
        public boolean guest;
        /** The guest-style pair that v1/user/guest/login accepts (a guest's own, or one a takeover code gave). */
        public String guestAccount, guestPassword;
        /**
         * Set only together, and only with an id that age() accepts, so idNumber is always 18
         * characters when present; realname/info relies on that for its substring masking.
         */
        public String realName, idNumber;
        public String safeEmail, safePhone;
        public String takeoverCode, takeoverPassword;
        /**
         * session() accepts only the current token, and login() replaces both values, so each new
         * login ends the previous session. token/refresh replaces only token; takeover/use clears
         * both.
         */
        public String token, refreshToken;
        /**
         * guest/login reports isnew=1 until the account's first successful login of any kind sets
         * this.
         */
        public boolean loggedInBefore;
        /** A banned account's logins answer 1018. */
        public boolean banned;
        /**
         * Keys are "type:userid" from tpKey(), or "tp:" + code from guest/bindtp; values are the
         * request's "extra" text or null. Insertion order is kept.
         */
        public final Map<String, String> thirdParty = new LinkedHashMap<>();

        Account(long nid) {
            this.nid = nid;
        }
    }

    /**
     * Guards every map here and nextNid; the test helpers below take it too, so they see a
     * consistent view while a route is running.
     */
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Read and incremented only in create(), under LOCK; the first account gets 100001, the next
     * 100002.
     */
    private static long nextNid = 100001;
    /**
     * Creation order matters: find() returns the first match in this order, while the tplogin loop
     * keeps the last.
     */
    private static final Map<Long, Account> accounts = new LinkedHashMap<>();
    /** device -> the nid of the guest tied to it. */
    private static final Map<String, Long> deviceGuests = new HashMap<>();
    /** guest account names that were bound or taken over: their login answers 1020. */
    private static final Map<String, Long> goneGuests = new HashMap<>();
    /**
     * One live code per address, keyed by the address string exactly as sent; a new send replaces
     * the code and restarts its lifetime. checkCode() leaves the entry in place, so the same code
     * passes again until it expires or is replaced.
     */
    private static final Map<String, String> codes = new HashMap<>();
    /**
     * Absolute expiry in epoch milliseconds, written in send() together with codes, so whenever
     * codes has an entry this one exists too.
     */
    private static final Map<String, Long> codeExpiry = new HashMap<>();

    /** Devices whose guest requests (v1/user/guest, v1/user/guest/unbind) answer 1017. */
    public static final Set<String> bannedDevices = ConcurrentHashMap.newKeySet();

    private AccountPaths() {
    }

    // ---- for tests: look at or seed state ----

    /** The last code sent to a phone or email (login codes and safe-account codes alike), or null. */
    public static String lastCode(String address) {
        // Returns the stored code even when it has expired; only checkCode() looks at codeExpiry.
        synchronized (LOCK) {
            return codes.get(address);
        }
    }

    public static Account account(long nid) {
        synchronized (LOCK) {
            return accounts.get(nid);
        }
    }

    /** The account holding this refresh token, or null. */
    public static Account accountByRefreshToken(String refreshToken) {
        synchronized (LOCK) {
            // Linear scan in creation order; a null refreshToken matches nothing and gives null.
            for (Account a : accounts.values()) {
                if (refreshToken != null && refreshToken.equals(a.refreshToken)) return a;
            }
            return null;
        }
    }

    /** Registers a phone or email account with a password (as v1/user/register/* would) and returns it. */
    public static Account seedAccount(String address, String password) {
        synchronized (LOCK) {
            Account account = create();
            // No duplicate check, unlike v1/user/register; an address containing "@" becomes the
            // email, anything else the phone.
            if (address.contains("@")) account.email = address;
            else account.phone = address;
            account.password = password;
            return account;
        }
    }

    /** Sends a code to an address as the server does, and returns it. */
    public static String sendCode(String address) {
        synchronized (LOCK) {
            return send(address);
        }
    }

    // ---- the paths ----

    static void register(GameServer server) {
        path(server, "/v1/login", r -> {
            Account a = find(r.get("account"));
            // Guest accounts are reported as unknown even when the name matches their guest
            // account, so they can only log in through guest/login.
            if (a == null || a.guest) return error(UNKNOWN_ACCOUNT, "account not found");
            if (a.password == null || !a.password.equals(r.get("password"))) return error(WRONG_PASSWORD, "wrong password");
            return login(a, false);
        });
        path(server, "/v1/user/phonelogin", r -> {
            String phone = r.get("phone");
            // The code is checked before the lookup, so an unknown phone with a valid code creates
            // a password-less account and answers isnew=1.
            JSONObject bad = checkCode(phone, r.get("code"));
            if (bad != null) return bad;
            Account a = find(phone);
            boolean isNew = a == null;
            if (isNew) {
                a = create();
                a.phone = phone;
            }
            return login(a, isNew);
        });
        // tie=true reuses the guest already tied to the device (isnew=0) or creates and ties a new
        // one.
        path(server, "/v1/user/guest", r -> guestFor(r.get("device"), true));
        // tie=false always creates a fresh guest that is not recorded in deviceGuests, so every
        // call answers isnew=1 with new credentials.
        path(server, "/v1/user/guest/unbind", r -> guestFor(r.get("device"), false));
        path(server, "/v1/user/guest/login", r -> {
            String name = r.get("account");
            // Checked before find(): after unguest or takeover the old name no longer matches any
            // account, and this gives 1020 instead of 1009.
            if (goneGuests.containsKey(name)) return error(GUEST_GONE, "guest has been bound or taken over");
            Account a = find(name);
            if (a == null || a.guestPassword == null || !a.guestPassword.equals(r.get("password"))) {
                return error(GUEST_UNKNOWN, "guest not found or wrong password");
            }
            // isnew is 1 only on the account's first login, whether it came through here or
            // another login path.
            return login(a, !a.loggedInBefore);
        });
        path(server, "/v1/user/tplogin", r -> {
            // tpKey() may take the type from "extra" when accounttype is "0", but the check below
            // still needs a non-null raw accounttype.
            String key = tpKey(r);
            if (r.get("accounttype") == null || r.get("userid") == null) return error(MISSING_PARAMETER, "accounttype and userid needed");
            Account a = null;
            // Keeps the last account in creation order that holds the key.
            for (Account each : accounts.values()) {
                if (each.thirdParty.containsKey(key)) a = each;
            }
            boolean isNew = a == null;
            if (isNew) {
                a = create();
                // The new account has no phone, email or password, only this key; "extra" is
                // stored as its value.
                a.thirdParty.put(key, r.get("extra"));
            }
            return login(a, isNew);
        });
        path(server, "/v1/user/token/verify", r -> {
            Account a = session(r);
            return a == null ? error(BAD_TOKEN, "bad nid or token") : GameServer.result(0, "success");
        });
        path(server, "/v1/user/token/refresh", r -> {
            // The nid is not checked, and the refresh token is left unchanged, so it can be used
            // again for further access tokens.
            String refresh = r.get("refresh_token");
            for (Account a : accounts.values()) {
                if (refresh != null && refresh.equals(a.refreshToken)) {
                    a.token = token();
                    JSONObject answer = GameServer.result(0, "success");
                    answer.put("access_token", a.token);
                    return answer;
                }
            }
            return error(BAD_REFRESH_TOKEN, "bad refresh token");
        });
        path(server, "/v1/user/exists", r -> {
            if (r.get("account") == null) return error(MISSING_PARAMETER, "account needed");
            JSONObject answer = GameServer.result(0, "success");
            Account a = find(r.get("account"));
            // Guests count as absent (exist=0) even when the name is their guest account.
            answer.put("exist", a != null && !a.guest ? 1 : 0);
            return answer;
        });
        path(server, "/v1/user/bindinfo", r -> {
            // Looked up by nid alone; no token is required here.
            Account a = nid(r.get("nid"));
            if (a == null) return error(UNKNOWN_ACCOUNT, "account not found");
            JSONObject answer = GameServer.result(0, "success");
            answer.put("phone", a.phone);
            answer.put("email", a.email);
            answer.put("isguest", a.guest ? 1 : 0);
            return answer;
        });
        path(server, "/v1/user/isguest", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            JSONObject answer = GameServer.result(0, "success");
            answer.put("isguest", a.guest ? 1 : 0);
            return answer;
        });

        // codes
        path(server, "/v1/user/code/phone", r -> sent(r.get("phone")));
        // Any address is accepted; it need not belong to an account.
        path(server, "/v1/user/code/email", r -> sent(r.get("email")));
        path(server, "/v1/user/code/byid", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            // type "1" selects the bound phone, "2" the bound email; any other type, or an unbound
            // one, gives 1014.
            String address = own(a, r.get("type"));
            return address == null ? error(NO_ADDRESS, "no phone or email of this type bound") : sent(address);
        });
        // ok() turns checkCode's null into a success answer and passes any error through.
        path(server, "/v1/user/code/verify/phone", r -> ok(checkCode(r.get("phone"), r.get("code"))));
        path(server, "/v1/user/code/verify/email", r -> ok(checkCode(r.get("email"), r.get("code"))));
        path(server, "/v1/user/code/verify/byid", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            String address = own(a, r.get("type"));
            return address == null ? error(NO_ADDRESS, "no phone or email of this type bound") : ok(checkCode(address, r.get("code")));
        });

        // register and passwords
        path(server, "/v1/user/register/phone", r -> register(r.get("phone"), r));
        path(server, "/v1/user/register/email", r -> register(r.get("email"), r));
        // An address with no account gives 1002 before the code is checked.
        path(server, "/v1/user/resetpass/phone", r -> resetPass(find(r.get("phone")), r.get("phone"), r));
        path(server, "/v1/user/resetpass/email", r -> resetPass(find(r.get("email")), r.get("email"), r));
        path(server, "/v1/user/resetpass/byid", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            String address = own(a, r.get("type"));
            return address == null ? error(NO_ADDRESS, "no phone or email of this type bound") : resetPass(a, address, r);
        });

        // binds
        path(server, "/v1/user/bind/phone", r -> bindGuest(r, false));
        path(server, "/v1/user/bind/email", r -> bindGuest(r, true));
        path(server, "/v1/user/bind/guesttoemail", r -> {
            Account a = find(r.get("account"));
            // Authenticated by the guest pair rather than a token. The guestAccount comparison
            // ensures the match came from the guest name, not from a phone or email that happens
            // to equal it. No verification code is needed.
            if (a == null || !a.guest || !a.guestAccount.equals(r.get("account"))) return error(GUEST_UNKNOWN, "guest not found");
            if (!a.guestPassword.equals(r.get("password"))) return error(WRONG_PASSWORD, "wrong guest password");
            String email = r.get("email");
            if (email == null || r.get("emailpwd") == null) return error(MISSING_PARAMETER, "email and emailpwd needed");
            if (find(email) != null) return error(ACCOUNT_EXISTS, "email already registered");
            a.email = email;
            a.password = r.get("emailpwd");
            // The guest pair stops working and the device is freed; the account's token and
            // refresh token stay valid.
            unguest(a);
            return GameServer.result(0, "success");
        });
        path(server, "/v1/user/bind/tptoemail", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            String email = r.get("email");
            if (email == null || r.get("password") == null) return error(MISSING_PARAMETER, "email and password needed");
            // Only for accounts without an email; no verification code is asked for.
            if (a.email != null) return error(ALREADY_BOUND, "an email is already bound");
            if (find(email) != null) return error(ACCOUNT_EXISTS, "email already registered");
            a.email = email;
            a.password = r.get("password");
            return GameServer.result(0, "success");
        });
        path(server, "/v1/user/bind/tp", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            String key = tpKey(r);
            // Refuses if any account, this one included, already holds the key, so a key is never
            // held twice through this path.
            for (Account each : accounts.values()) {
                if (each.thirdParty.containsKey(key)) return error(ALREADY_BOUND, "third-party account already bound");
            }
            a.thirdParty.put(key, r.get("extra"));
            return GameServer.result(0, "success");
        });
        path(server, "/v1/user/guest/bindtp", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            if (!a.guest) return error(NOT_GUEST, "not a guest");
            if (r.get("code") == null) return error(MISSING_PARAMETER, "code needed");
            // Unlike bind/tp, this does not check whether another account already holds the key;
            // the answer carries the guest account name.
            a.thirdParty.put("tp:" + r.get("code"), null);
            return withAccount(a);
        });
        path(server, "/v1/user/guest/unbindtp", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            // Works for non-guest accounts too, since only the token is checked.
            if (!a.thirdParty.containsKey("tp:" + r.get("code"))) return error(UNKNOWN_ACCOUNT, "third-party account not bound");
            a.thirdParty.remove("tp:" + r.get("code"));
            return withAccount(a);
        });

        // real name
        path(server, "/v1/user/realname", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            String name = r.get("realname"), id = r.get("idnumber");
            // age() must accept the id, so it must be 18 characters with a parseable, not-future
            // birth date; a later call overwrites the record.
            if (name == null || name.isEmpty() || age(id) < 0) return error(BAD_REAL_NAME, "bad real name or id number");
            a.realName = name;
            a.idNumber = id;
            return GameServer.result(0, "success");
        });
        path(server, "/v1/user/realname/info", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            JSONObject answer = GameServer.result(0, "success");
            answer.put("hasrealinfo", a.idNumber != null ? 1 : 0);
            if (a.idNumber != null) {
                answer.put("realname", a.realName);
                // Keeps the first 4 and last 4 of the 18 characters, e.g. "110101199001011234"
                // becomes "1101**********1234".
                answer.put("idnumber", a.idNumber.substring(0, 4) + "**********" + a.idNumber.substring(14));
                answer.put("age", age(a.idNumber));
            }
            return answer;
        });

        // takeover codes
        path(server, "/v1/user/takeover/create", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            String password = r.get("password");
            if (password == null || password.isEmpty()) return error(MISSING_PARAMETER, "password needed");
            // 10_000_000 plus a value in [0, 90_000_000) gives an 8-digit code from 10000000 to
            // 99999999. Calling create again replaces both the code and the password.
            a.takeoverCode = Long.toString(10_000_000L + RANDOM.nextInt(90_000_000));
            a.takeoverPassword = password;
            return withCode(a);
        });
        path(server, "/v1/user/takeover/index", r -> {
            Account a = session(r);
            if (a == null) return error(BAD_TOKEN, "bad nid or token");
            return a.takeoverCode == null ? error(NO_TAKEOVER_CODE, "no takeover code") : withCode(a);
        });
        path(server, "/v1/user/takeover/use", r -> {
            String code = r.get("code");
            for (Account a : accounts.values()) {
                if (code != null && code.equals(a.takeoverCode)) {
                    // A wrong password and an unknown code give the same 1011.
                    if (!a.takeoverPassword.equals(r.get("password"))) return error(WRONG_TAKEOVER, "wrong takeover code or password");
                    // The old guest name now answers 1020, the device gets a new guest on its next
                    // request, and the code is used up.
                    if (a.guestAccount != null) goneGuests.put(a.guestAccount, a.nid);
                    deviceGuests.values().remove(a.nid);
                    a.takeoverCode = null;
                    a.takeoverPassword = null;
                    // For nid 100005 and a random 42 this gives "t100005_42"; guest/login accepts
                    // this pair while the account keeps its phone, email and guest flag.
                    a.guestAccount = "t" + a.nid + "_" + RANDOM.nextInt(100000);
                    a.guestPassword = secret();
                    // Clearing both tokens ends every existing session; the caller must log in
                    // with the new pair.
                    a.token = null;
                    a.refreshToken = null;
                    JSONObject answer = GameServer.result(0, "success");
                    answer.put("account", a.guestAccount);
                    answer.put("password", a.guestPassword);
                    return answer;
                }
            }
            return error(WRONG_TAKEOVER, "wrong takeover code or password");
        });

        // safe accounts
        path(server, "/v1/security/code/email", r -> safeSend(r, true));
        path(server, "/v1/security/code/phone", r -> safeSend(r, false));
        path(server, "/v1/security/code/verify/email", r -> safeVerify(r, true));
        path(server, "/v1/security/code/verify/phone", r -> safeVerify(r, false));
        path(server, "/v1/security/bind", r -> {
            // main() prefers "email" over "phone"; the account named there must already exist.
            String name = main(r);
            Account a = find(name);
            if (a == null) return error(UNKNOWN_ACCOUNT, "account not found");
            // safeemail wins over safephone here and in bindSafe(), so a request with both binds
            // the email only.
            String safe = r.get("safeemail") != null ? r.get("safeemail") : r.get("safephone");
            if (safe == null) return error(MISSING_PARAMETER, "safeemail or safephone needed");
            if (a.safeEmail != null || a.safePhone != null) return error(ALREADY_BOUND, "a safe account is already bound");
            // Two codes are needed: one sent to the main address and one to the safe address. If
            // the first fails, the second is not checked.
            JSONObject bad = checkCode(name, r.get("code"));
            if (bad == null) bad = checkCode(safe, r.get("safecode"));
            if (bad != null) return bad;
            bindSafe(a, r);
            return GameServer.result(0, "success");
        });
        path(server, "/v1/security/bind/current", r -> {
            Account a = find(main(r));
            if (a == null) return error(UNKNOWN_ACCOUNT, "account not found");
            // currsafetype "2" selects the safe phone; any other value selects the safe email.
            String current = "2".equals(r.get("currsafetype")) ? a.safePhone : a.safeEmail;
            if (current == null) return error(NO_ADDRESS, "no safe account of this type bound");
            String safe = r.get("safeemail") != null ? r.get("safeemail") : r.get("safephone");
            if (safe == null) return error(MISSING_PARAMETER, "safeemail or safephone needed");
            JSONObject bad = checkCode(current, r.get("currsafecode"));
            if (bad == null) bad = checkCode(safe, r.get("safecode"));
            if (bad != null) return bad;
            // Both fields are cleared first, so switching from a safe email to a safe phone leaves
            // only the phone.
            a.safeEmail = null;
            a.safePhone = null;
            bindSafe(a, r);
            return GameServer.result(0, "success");
        });
        // Answers for any existing account name, with no token or code.
        path(server, "/v1/security/get", r -> {
            Account a = find(main(r));
            if (a == null) return error(UNKNOWN_ACCOUNT, "account not found");
            JSONObject answer = GameServer.result(0, "success");
            answer.put("safeemail", a.safeEmail);
            answer.put("safephone", a.safePhone);
            return answer;
        });
        path(server, "/v1/security/resetpass", r -> {
            Account a = find(main(r));
            if (a == null) return error(UNKNOWN_ACCOUNT, "account not found");
            String safe = "2".equals(r.get("safetype")) ? a.safePhone : a.safeEmail;
            if (safe == null) return error(NO_ADDRESS, "no safe account of this type bound");
            String password = r.get("password");
            if (password == null || password.isEmpty()) return error(MISSING_PARAMETER, "password needed");
            JSONObject bad = checkCode(safe, r.get("safecode"));
            if (bad != null) return bad;
            a.password = password;
            return GameServer.result(0, "success");
        });
    }

    private static void path(GameServer server, String path, GameServer.Route route) {
        // Holding LOCK for the whole handler makes each request atomic with respect to the others
        // and to the test helpers.
        server.route(path, r -> {
            synchronized (LOCK) {
                return route.answer(r);
            }
        });
    }

    // ---- helpers (called under LOCK) ----

    private static JSONObject error(int ret, String msg) {
        return GameServer.result(ret, msg);
    }

    private static JSONObject ok(JSONObject bad) {
        return bad != null ? bad : GameServer.result(0, "success");
    }

    private static Account create() {
        // Caller must hold LOCK; the account is visible to find() at once, before its fields are
        // filled.
        Account account = new Account(nextNid++);
        accounts.put(account.nid, account);
        return account;
    }

    private static Account find(String name) {
        if (name == null || name.isEmpty()) return null;
        // Guest accounts match here by their guest name; null or empty names match nothing.
        for (Account a : accounts.values()) {
            if (name.equalsIgnoreCase(a.email) || name.equals(a.phone) || name.equals(a.guestAccount)) return a;
        }
        return null;
    }

    private static Account nid(String nid) {
        try {
            return nid == null ? null : accounts.get(Long.parseLong(nid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "type:userid" of a third-party account; a client that sends no type (0) has it in its login JSON "extra". */
    private static String tpKey(GameServer.Request r) {
        String type = r.get("accounttype");
        // With accounttype "0", extra {"accountType":"google"} and userid 42, the key becomes
        // "google:42".
        if (type == null || "0".equals(type)) {
            try {
                type = JSONObject.parseObject(r.get("extra")).getString("accountType");
            } catch (RuntimeException e) {
                // When extra is missing or not JSON, the exception lands here and the sent type is
                // kept.
                type = r.get("accounttype");
            }
        }
        return type + ":" + r.get("userid");
    }

    /** The account of the request's nid, when its token is that account's current token. */
    private static Account session(GameServer.Request r) {
        Account a = nid(r.get("nid"));
        // Both nid and token must match, and token must be the account's current one; accounts
        // without a token never pass.
        return a != null && a.token != null && a.token.equals(r.get("token")) ? a : null;
    }

    private static String own(Account a, String type) {
        // "1" is phone and "2" is email, as in the code/byid and resetpass/byid paths.
        return "1".equals(type) ? a.phone : "2".equals(type) ? a.email : null;
    }

    /** For the security paths: the account named by "email" or "phone". */
    private static String main(GameServer.Request r) {
        // With both present, "email" is used.
        return r.get("email") != null ? r.get("email") : r.get("phone");
    }

    private static String token() {
        // Two secrets joined, so a token is up to 32 hex digits; there is no zero padding, so the
        // length can vary.
        return secret() + secret();
    }

    private static String secret() {
        // Masking clears the sign bit, so the value is in [0, 2^63) and toHexString gives at most
        // 16 digits without a two's-complement prefix.
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private static JSONObject login(Account a, boolean isNew) {
        // A banned account gets no new tokens, and its previous tokens stay as they were.
        if (a.banned) return error(ACCOUNT_BANNED, "account banned");
        // Both tokens are replaced on every login, so earlier ones stop working in session() and
        // token/refresh.
        a.token = token();
        a.refreshToken = token();
        a.loggedInBefore = true;
        JSONObject answer = GameServer.result(0, "success");
        answer.put("nid", String.valueOf(a.nid));
        answer.put("token", a.token);
        answer.put("refresh_token", a.refreshToken);
        answer.put("isguest", a.guest ? 1 : 0);
        answer.put("isnew", isNew ? 1 : 0);
        return answer;
    }

    private static JSONObject guestFor(String device, boolean tie) {
        if (device == null || device.isEmpty()) return error(MISSING_PARAMETER, "device needed");
        if (bannedDevices.contains(device)) return error(DEVICE_BANNED, "device banned");
        // accounts.get(null) is null when the device has no guest, and that case falls through to
        // creating one.
        Account a = tie ? accounts.get(deviceGuests.get(device)) : null;
        boolean isNew = a == null;
        if (isNew) {
            a = create();
            a.guest = true;
            // For nid 100003 the guest name is "g100003"; the password is a random hex secret.
            a.guestAccount = "g" + a.nid;
            a.guestPassword = secret();
            if (tie) deviceGuests.put(device, a.nid);
        }
        JSONObject answer = GameServer.result(0, "success");
        answer.put("account", a.guestAccount);
        answer.put("password", a.guestPassword);
        answer.put("isnew", isNew ? 1 : 0);
        return answer;
    }

    /** The guest is now a full account: its guest pair answers 1020 and its device gets a new guest. */
    private static void unguest(Account a) {
        a.guest = false;
        goneGuests.put(a.guestAccount, a.nid);
        a.guestAccount = null;
        a.guestPassword = null;
        // Removes every device mapping whose value is this nid, so the device's next v1/user/guest
        // creates a new guest.
        deviceGuests.values().remove(a.nid);
    }

    private static JSONObject bindGuest(GameServer.Request r, boolean email) {
        Account a = session(r);
        if (a == null) return error(BAD_TOKEN, "bad nid or token");
        if (!a.guest) return error(NOT_GUEST, "not a guest");
        String address = r.get("account");
        // The address must be free across all accounts, guests included; the code must have been
        // sent to that same address.
        if (find(address) != null) return error(ACCOUNT_EXISTS, "account already registered");
        JSONObject bad = checkCode(address, r.get("code"));
        if (bad != null) return bad;
        if (email) a.email = address;
        else a.phone = address;
        unguest(a);
        // Only the refresh token is renewed; the access token stays valid.
        a.refreshToken = token();
        JSONObject answer = GameServer.result(0, "success");
        // Sent under "refreshToken", not the "refresh_token" key that login() uses.
        answer.put("refreshToken", a.refreshToken);
        return answer;
    }

    private static JSONObject register(String address, GameServer.Request r) {
        String password = r.get("password");
        // Checks run in this order: parameters, then an existing account, then the code, so a
        // taken address gives 1006 without using the code.
        if (address == null || password == null || password.isEmpty()) return error(MISSING_PARAMETER, "account and password needed");
        if (find(address) != null) return error(ACCOUNT_EXISTS, "account already registered");
        JSONObject bad = checkCode(address, r.get("code"));
        if (bad != null) return bad;
        Account a = create();
        if (address.contains("@")) a.email = address;
        else a.phone = address;
        a.password = password;
        // An invalid or missing realid silently skips the real-name record; the registration still
        // succeeds.
        if (r.get("realname") != null && age(r.get("realid")) >= 0) {
            a.realName = r.get("realname");
            a.idNumber = r.get("realid");
        }
        JSONObject answer = GameServer.result(0, "success");
        // The nid goes in as a number here, whereas login() sends it as a string.
        answer.put("nid", a.nid);
        return answer;
    }

    private static JSONObject resetPass(Account a, String address, GameServer.Request r) {
        if (a == null) return error(UNKNOWN_ACCOUNT, "account not found");
        String password = r.get("password");
        // The code must be for the given address, which the byid path takes from the account
        // itself.
        if (password == null || password.isEmpty()) return error(MISSING_PARAMETER, "password needed");
        JSONObject bad = checkCode(address, r.get("code"));
        if (bad != null) return bad;
        a.password = password;
        return GameServer.result(0, "success");
    }

    private static String send(String address) {
        // Zero-padded to six digits, e.g. 4217 becomes "004217".
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(address, code);
        codeExpiry.put(address, System.currentTimeMillis() + CODE_LIFETIME_MS);
        System.out.println("[game-server] code for " + address + ": " + code);
        return code;
    }

    private static JSONObject sent(String address) {
        if (address == null || address.isEmpty()) return error(MISSING_PARAMETER, "phone or email needed");
        send(address);
        return GameServer.result(0, "success");
    }

    /** null when code is the live code of address, else the error answer. */
    private static JSONObject checkCode(String address, String code) {
        if (address == null || code == null) return error(MISSING_PARAMETER, "account and code needed");
        String expected = codes.get(address);
        // A missing or different code gives 1004 before expiry is looked at, so an expired code is
        // reported as 1005 only when it matches.
        if (expected == null || !expected.equalsIgnoreCase(code)) return error(WRONG_CODE, "wrong code");
        // The unboxing is safe because send() writes codeExpiry whenever it writes codes.
        if (codeExpiry.get(address) < System.currentTimeMillis()) return error(CODE_EXPIRED, "code expired");
        return null;
    }

    /**
     * A safe code asked with the main account's name goes to the safe email/phone bound to it; asked with an address
     * that is no account (the safe account about to be bound), it goes to that address.
     */
    private static String safeTarget(GameServer.Request r, boolean email) {
        String name = main(r);
        Account a = find(name);
        // For a known account this gives null when no safe address of that kind is bound, which
        // the callers turn into 1014.
        if (a == null) return name;
        return email ? a.safeEmail : a.safePhone;
    }

    private static JSONObject safeSend(GameServer.Request r, boolean email) {
        if (main(r) == null) return error(MISSING_PARAMETER, "email or phone needed");
        String target = safeTarget(r, email);
        return target == null ? error(NO_ADDRESS, "no safe account of this type bound") : sent(target);
    }

    private static JSONObject safeVerify(GameServer.Request r, boolean email) {
        if (main(r) == null) return error(MISSING_PARAMETER, "email or phone needed");
        String target = safeTarget(r, email);
        return target == null ? error(NO_ADDRESS, "no safe account of this type bound") : ok(checkCode(target, r.get("safecode")));
    }

    private static void bindSafe(Account a, GameServer.Request r) {
        // Sets only one of the two fields; security/bind refuses an account that already has
        // either.
        if (r.get("safeemail") != null) a.safeEmail = r.get("safeemail");
        else a.safePhone = r.get("safephone");
    }

    private static JSONObject withCode(Account a) {
        JSONObject answer = GameServer.result(0, "success");
        answer.put("code", a.takeoverCode);
        return answer;
    }

    private static JSONObject withAccount(Account a) {
        JSONObject answer = GameServer.result(0, "success");
        answer.put("account", a.guestAccount);
        return answer;
    }

    /** Age in years from an 18-character id number (birth date yyyyMMdd at 6..14), or -1 when it is not one. */
    static int age(String id) {
        // Seventeen digits then a digit or X/x; anything else, including null, gives -1.
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return -1;
        try {
            // Characters 6 to 13 are read as yyyyMMdd; an invalid date such as month 13 throws and
            // gives -1.
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            int years = Period.between(birth, LocalDate.now()).getYears();
            // A birth date in the future gives negative years, and that is turned into -1.
            return years < 0 ? -1 : years;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
