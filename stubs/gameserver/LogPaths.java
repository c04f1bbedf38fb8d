/*
 * Part of the game-server stand-in (see GameServer): the TLog upload, POST /v1/log/sendtlog. Bodies marked
 * encrypted are Base64 of IV(16) || AES/CBC/PKCS7 ciphertext under SHA-256 of the key text the SDK names.
 */
package gameserver;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers /v1/log/sendtlog, which decrypts bodies sent with an x-tlog-encrypt header, then keeps
 * in server.tlogs only a valid JSON object or text with '|' after its first character.
 */
class LogPaths {
    static final String TLOG_KEY = "YOUR_TLOG_AES_KEY";

    static void register(GameServer server) {
        server.route("/v1/log/sendtlog", request -> {
            String log = new String(request.body, StandardCharsets.UTF_8).trim();
            try {
                if (request.headers.containsKey("x-tlog-encrypt")) {
                    log = decrypt(log);
                }
            } catch (Exception e) {
                return GameServer.result(1, "malformed log");
            }
            boolean json = log.startsWith("{");
            if (log.isEmpty() || (json && !JSON.isValidObject(log)) || (!json && log.indexOf('|') <= 0)) {
                return GameServer.result(1, "malformed log");
            }
            server.tlogs.add(log);
            return GameServer.result(0, "ok");
        });
    }

    static String decrypt(String body) throws Exception {
        byte[] data = Base64.getDecoder().decode(body);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(TLOG_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
