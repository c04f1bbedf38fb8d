/*
 * Part of the game-server stand-in (see GameServer): the SDK's client config, POST /v1/config.
 */
package gameserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Builds the in-memory client config that GameServer hands out, and registers /v1/config, which
 * answers ret 1013 unless the request is signed, else the config with the current time in seconds.
 */
class ConfigPaths {

    /** The config the server hands out; tests may change its fields (risk switches, log switch, ...). */
    static JSONObject defaultConfig(GameServer server) {
        JSONObject config = new JSONObject();
        config.put("deliver_retry_count", 3);
        config.put("ps_report_online_time_interval", 300);
        config.put("ps_anti_addiction_open", 1);
        config.put("qostlog", 1);
        config.put("qostlog_cache_count", 50);
        config.put("guest_recharge", 1);
        String url = server.url();
        config.put("send_tlog_url", url.substring(0, url.length() - 1));
        config.put("risk_control", 0);
        config.put("risk_check", 0);
        config.put("logcat", 0);
        config.put("refreshTokenCountdown", 360);
        JSONArray currency = new JSONArray();
        currency.add(JSONObject.parseObject("{\"code\":\"USD\",\"symbol\":\"$\",\"name\":\"US Dollar\",\"decimal\":2}"));
        currency.add(JSONObject.parseObject("{\"code\":\"KRW\",\"symbol\":\"\u20a9\",\"name\":\"South Korean Won\",\"decimal\":0}"));
        config.put("currency", currency);
        return config;
    }

    static void register(GameServer server) {
        server.route("/v1/config", request -> {
            if (!server.signed(request)) {
                return GameServer.result(1013, "sig error");
            }
            JSONObject answer = GameServer.result(0, "success");
            answer.put("time", System.currentTimeMillis() / 1000);
            answer.put("config", server.config);
            return answer;
        });
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
