/*
 * Part of the game-server stand-in (see GameServer): anti-addiction (v1/youth/checklogin, v1/youth/online),
 * refresh-token renewal (v1/token/upgrade) and the push device binding (v1/push/bind). The youth state of an
 * account is worked out from what the account holds (AccountPaths: real-name record, guest or not) and the online
 * seconds reported for it today:
 * - adult (age >= 18 by the id number): no limit;
 * - minor: MINOR_SECONDS a day (HOLIDAY_SECONDS on Saturdays and Sundays) and no play from 22:00 to 08:00
 *   (loginban 1);
 * - no real-name record (guests included): TRIAL_SECONDS a day, age 0.
 * checklogin refuses (ret LOGIN_REFUSED, with the youth fields) an account whose time is used up or that is in
 * curfew; online adds the reported seconds to today's count and answers the state with ret 0.
 */
package gameserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class YouthPaths {
    public static final int MINOR_SECONDS = 5400, HOLIDAY_SECONDS = 10800, TRIAL_SECONDS = 3600;
    public static final int LOGIN_REFUSED = 1017;
    /** The server's clock (today's count, curfew, holidays). */
    private static final Clock clock = Clock.systemDefaultZone();
    /** nid -> the push device id bound to it (v1/push/bind). */
    public static final Map<Long, String> pushDevices = new HashMap<>();

    private static final Map<Long, LocalDate> onlineDay = new HashMap<>();
    private static final Map<Long, Long> onlineToday = new HashMap<>();
    private static final byte[] JWT_KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(JWT_KEY);
    }

    private YouthPaths() {
    }

    static void register(GameServer server) {
        server.route("/v1/youth/checklogin", r -> {
            AccountPaths.Account a = session(r);
            if (a == null) return GameServer.result(AccountPaths.BAD_TOKEN, "bad nid or token");
            JSONObject state = state(a);
            if (state.getIntValue("limit") == 1 || state.getIntValue("loginban") != 0) {
                state.put("ret", LOGIN_REFUSED);
                state.put("msg", state.getString("content"));
            }
            return state;
        });
        server.route("/v1/youth/online", r -> {
            AccountPaths.Account a = session(r);
            if (a == null) return GameServer.result(AccountPaths.BAD_TOKEN, "bad nid or token");
            long online;
            try {
                online = Long.parseLong(r.get("online"));
            } catch (RuntimeException e) {
                return GameServer.result(AccountPaths.MISSING_PARAMETER, "online needed");
            }
            synchronized (YouthPaths.class) {
                onlineToday.put(a.nid, today(a) + Math.max(0, online));
            }
            return state(a);
        });
        server.route("/v1/token/upgrade", r -> {
            AccountPaths.Account a = AccountPaths.accountByRefreshToken(r.get("refresh_token"));
            if (a == null) return GameServer.result(AccountPaths.BAD_REFRESH_TOKEN, "bad refresh token");
            a.refreshToken = jwt(a.nid);
            JSONObject answer = GameServer.result(0, "success");
            answer.put("refresh_token", a.refreshToken);
            return answer;
        });
        server.route("/v1/push/bind", r -> {
            AccountPaths.Account a = session(r);
            if (a == null) return GameServer.result(AccountPaths.BAD_TOKEN, "bad nid or token");
            String device = r.get("deviceid");
            if (device == null || device.isEmpty()) return GameServer.result(AccountPaths.MISSING_PARAMETER, "deviceid needed");
            synchronized (pushDevices) {
                pushDevices.put(a.nid, device);
            }
            return GameServer.result(0, "success");
        });
    }

    /** The account of the request's nid, when its token is that account's current token. */
    private static AccountPaths.Account session(GameServer.Request r) {
        AccountPaths.Account a;
        try {
            a = AccountPaths.account(Long.parseLong(r.get("nid")));
        } catch (RuntimeException e) {
            return null;
        }
        return a != null && a.token != null && a.token.equals(r.get("token")) ? a : null;
    }

    /** Online seconds of the account today. */
    private static synchronized long today(AccountPaths.Account a) {
        LocalDate date = LocalDate.now(clock);
        if (!date.equals(onlineDay.put(a.nid, date))) onlineToday.put(a.nid, 0L);
        return onlineToday.get(a.nid);
    }

    private static JSONObject state(AccountPaths.Account a) {
        LocalDateTime now = LocalDateTime.now(clock);
        boolean holiday = now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY;
        boolean verified = a.realName != null && AccountPaths.age(a.idNumber) >= 0;
        int age = verified ? AccountPaths.age(a.idNumber) : 0;
        long online = today(a);
        boolean adult = age >= 18;
        long allowance = adult ? -1 : !verified ? TRIAL_SECONDS : holiday ? HOLIDAY_SECONDS : MINOR_SECONDS;
        long remain = adult ? -1 : Math.max(0, allowance - online);
        boolean curfew = verified && !adult && (now.getHour() >= 22 || now.getHour() < 8);
        int limit = remain == 0 ? 1 : 0;
        JSONObject answer = GameServer.result(0, "success");
        answer.put("title", "anti-addiction");
        answer.put("content", curfew ? "宵禁中" : limit == 1 ? "在线时长超限" : "未限制");
        answer.put("limit", limit);
        answer.put("loginban", curfew ? 1 : 0);
        answer.put("age", age);
        answer.put("time", clock.millis() / 1000);
        answer.put("is_guest", a.guest ? 1 : 0);
        answer.put("hasrealinfo", verified ? 1 : 0);
        answer.put("authstatus", verified ? 1 : 0);
        answer.put("is_holiday", holiday ? 1 : 0);
        answer.put("onlinetoday", online);
        answer.put("remaintoday", remain);
        answer.put("loginbanbeg", "22:00");
        answer.put("loginbanend", "08:00");
        return answer;
    }

    /** A JWT (HS256) refresh token for nid, valid 30 days. */
    private static String jwt(long nid) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long now = clock.millis() / 1000;
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(("{\"sub\":\"" + nid + "\",\"typ\":\"refresh\",\"iat\":" + now
                + ",\"exp\":" + (now + 30 * 86400) + "}").getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_KEY, "HmacSHA256"));
            return head + "." + body + "." + b64.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
