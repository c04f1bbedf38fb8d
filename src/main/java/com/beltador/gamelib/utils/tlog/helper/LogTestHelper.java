/*
 * Forwards a copy of a TLog record to a test endpoint, but only while DALREMEX holds a non-empty
 * test token. Each method checks the log's characters to decide whether it is plaintext and
 * decrypts it through AES256_CBC_PKCS7Padding otherwise. It then fires the request with
 * RxCallback.notCare(), so the response is ignored.
 */
package com.beltador.gamelib.utils.tlog.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.api.TlogApi;
import com.beltador.gamelib.proguard.RxCallback;
import com.beltador.gamelib.utils.tlog.secure.AES256_CBC_PKCS7Padding;

import java.util.Map;

public class LogTestHelper {

    /**
     * A log without '{' is treated as encrypted; the parsed object gets userId set to the test
     * token and is POSTed with the caller's headers. log must not be null.
     */
    public static void sendTestLogJson(Map<String, String> header, String log) {
        if (!TextUtils.isEmpty(DALREMEX.getInstance().getTlogTestToken())) {
            String url = DALREMEX.getInstance().getTlogTestUrlPost();
            if (!log.contains("{")) {
                //非明文JSON时先解密
                log = new AES256_CBC_PKCS7Padding().decrypt(log, "YOUR_TLOG_AES_KEY");
            }
            JsonObject jsonObject = new Gson().fromJson(log, JsonObject.class);
            jsonObject.addProperty("userId", DALREMEX.getInstance().getTlogTestToken());
            RetrofitClient.create(TlogApi.class).postTest(header, url, jsonObject.toString()).subscribe(RxCallback.notCare());
        }
    }

    public static void sendTestLogGet(String log) {
        if (!TextUtils.isEmpty(DALREMEX.getInstance().getTlogTestToken())) {
            // Plaintext here means JSON ('{') or a pipe-separated record ('|'); anything else is
            // decrypted before it is sent with the token to the GET test URL.
            if (!log.contains("{") && !log.contains("|")) {
                //非明文日志时先解密
                log = new AES256_CBC_PKCS7Padding().decrypt(log, "YOUR_TLOG_AES_KEY");
            }
            RetrofitClient.create(TlogApi.class).sendTestTlog(DALREMEX.getInstance().getTlogTestUrl(), log, DALREMEX.getInstance().getTlogTestToken()).subscribe(RxCallback.notCare());
        }
    }
}
