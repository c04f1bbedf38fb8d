/*
 * Checks whether the Geetest SDK is on the classpath and fills a JiYanObservable.Builder's nid,
 * phone and account from either an HTTP request's query parameters or a JSON string. Both
 * setParameters overloads do nothing when the SDK is absent and return the same builder for
 * chaining.
 */
package com.beltador.gamelib.utils.risk.geetest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.network.interceptor.SdkInterceptor;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class JiYanUtil {

    /**
     * Looks the class up by name; a missing class is printed and reported as false, and the lookup
     * is repeated on each call.
     */
    public static boolean hasGeetestEnv() {
        try {
            Class.forName("com.geetest.sdk.GT3GeetestUtils");
            return true;
        } catch (ClassNotFoundException e) {
            System.out.println(e);
        }
        return false;
    }

    public static JiYanObservable.Builder setParameters(JiYanObservable.Builder builder, Request request) throws IOException {
        if (!hasGeetestEnv()) return builder;

        // Only the first value of each query key is used. Keys are matched without regard to case,
        // and both "account" and "email" set the account, so when both are present the one visited
        // later in the map wins.
        Map<String, List<String>> map = SdkInterceptor.queries(request);
        for (String key : map.keySet()) {
            List<String> values = map.get(key);
            if (values == null || values.isEmpty()) {
                continue;
            }
            String value = values.get(0);
            if (value == null) {
                continue;
            }
            switch (key.toLowerCase()) {
                case "nid":
                    builder.setNid(value);
                    break;
                case "phone":
                    builder.setPhone(value);
                    break;
                case "account":
                case "email":
                    builder.setAccount(value);
                    break;
            }
        }
        return builder;
    }

    public static JiYanObservable.Builder setParameters(JiYanObservable.Builder builder, String data) {
        if (!hasGeetestEnv()) return builder;

        // Same mapping as the request overload, but taken from top-level JSON fields whose values
        // are turned into strings with toString; data is expected to hold a JSON object.
        JSONObject json = JSON.parseObject(data);
        for (String key : json.keySet()) {
            Object object = json.get(key);
            if (object == null) {
                continue;
            }
            switch (key.toLowerCase()) {
                case "nid":
                    builder.setNid(object.toString());
                    break;
                case "phone":
                    builder.setPhone(object.toString());
                    break;
                case "account":
                case "email":
                    builder.setAccount(object.toString());
                    break;
            }
        }
        return builder;
    }

}
