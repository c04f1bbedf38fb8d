/*
 * Part of the game-server stand-in (see GameServer): the login risk check and the captcha behind it
 * (v1/risk/info, v1/risk/captcha/init, v1/risk/captcha/verify). The SDK only asks when the config turns
 * risk_check and risk_control on. The decision comes from the request and the attempts remembered per account:
 * - v1/risk/info counts the risk checks of the account (or phone) within WINDOW_MS; the first captchaAfter pass
 *   (handle 0), the next ones up to refuseAfter ask for a captcha (handle 1), later ones are refused
 *   (ret RISK_REFUSED). A risk token that is not a provider token ("A" or "B" + 32 hex) asks for a captcha too.
 * - v1/risk/captcha/init: handle 0 passes; otherwise it hands out a fresh one-time challenge for the account,
 *   or refuses (CAPTCHA_REFUSED) an account that is over refuseAfter.
 * - v1/risk/captcha/verify accepts geetest_challenge = a challenge handed out to that account,
 *   geetest_validate = "validate-" + challenge and geetest_seccode = validate + "|jordan" (what a solved Geetest
 *   captcha gives, and what the Geetest stand-in in stubs/com/geetest produces); anything else is CAPTCHA_WRONG.
 */
package gameserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RiskPaths {
    public static final int RISK_REFUSED = 1021, CAPTCHA_REFUSED = 1022, CAPTCHA_WRONG = 1023;
    public static final long WINDOW_MS = 10 * 60 * 1000;
    /** The server's risk policy (attempts per account within WINDOW_MS); tests may change it. */
    public static volatile int captchaAfter = 2, refuseAfter = 4;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, List<Long>> attempts = new HashMap<>();
    /** challenge -> the account it was handed out to. */
    private static final Map<String, String> challenges = new HashMap<>();

    private RiskPaths() {
    }

    static void register(GameServer server) {
        server.route("/v1/risk/info", r -> {
            String name = name(r);
            if (name == null) return GameServer.result(AccountPaths.MISSING_PARAMETER, "account or phone needed");
            int count;
            synchronized (RiskPaths.class) {
                attempts(name).add(System.currentTimeMillis());
                count = attempts(name).size();
            }
            if (count > refuseAfter) return GameServer.result(RISK_REFUSED, "too many login attempts, try again later");
            String token = r.get("risktoken");
            boolean knownDevice = token != null && token.matches("[AB][0-9a-f]{32}");
            JSONObject answer = GameServer.result(0, "success");
            answer.put("handle", count > captchaAfter || !knownDevice ? 1 : 0);
            return answer;
        });
        server.route("/v1/risk/captcha/init", r -> {
            if ("0".equals(r.get("handle"))) {
                JSONObject answer = GameServer.result(0, "success");
                answer.put("pass", true);
                return answer;
            }
            String name = name(r);
            if (name == null) return GameServer.result(AccountPaths.MISSING_PARAMETER, "account or phone needed");
            String challenge = String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
            synchronized (RiskPaths.class) {
                if (attempts(name).size() > refuseAfter) return GameServer.result(CAPTCHA_REFUSED, "captcha refused");
                challenges.put(challenge, name);
            }
            JSONObject answer = GameServer.result(0, "success");
            answer.put("pass", false);
            answer.put("success", 1);
            answer.put("gt", "gt-" + r.get("channel"));
            answer.put("challenge", challenge);
            answer.put("new_captcha", true);
            return answer;
        });
        server.route("/v1/risk/captcha/verify", r -> {
            String challenge = r.get("geetest_challenge");
            String owner;
            synchronized (RiskPaths.class) {
                owner = challenge == null ? null : challenges.remove(challenge);
            }
            String validate = "validate-" + challenge;
            if (owner == null || !owner.equals(name(r)) || !validate.equals(r.get("geetest_validate"))
                    || !(validate + "|jordan").equals(r.get("geetest_seccode"))) {
                return GameServer.result(CAPTCHA_WRONG, "captcha wrong or expired");
            }
            return GameServer.result(0, "success");
        });
    }

    private static String name(GameServer.Request r) {
        for (String key : new String[]{"account", "phone"}) {
            String value = r.get(key);
            if (value != null && !value.isEmpty()) return value;
        }
        return null;
    }

    /** The account's attempts within WINDOW_MS (older ones dropped); called under the class lock. */
    private static List<Long> attempts(String name) {
        List<Long> list = attempts.computeIfAbsent(name, k -> new ArrayList<>());
        list.removeIf(t -> t < System.currentTimeMillis() - WINDOW_MS);
        return list;
    }
}
