package com.beltador.gamelib.network.interceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base of the SDK's OkHttp interceptors, with helpers to read a request's parameters and to answer
 * a request locally.
 */
public abstract class SdkInterceptor implements Interceptor {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * The query parameters of the url followed by the fields of a form body, by name in order.
     */
    public static Map<String, List<String>> queries(Request request) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<>();
        HttpUrl url = request.url();
        for (int i = 0; i < url.querySize(); i++) {
            put(map, url.queryParameterName(i), url.queryParameterValue(i));
        }
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                put(map, body.name(i), body.value(i));
            }
        }
        return map;
    }

    private static void put(Map<String, List<String>> map, String name, String value) {
        List<String> values = map.get(name);
        if (values == null) {
            values = new ArrayList<>();
            map.put(name, values);
        }
        values.add(value);
    }

    /**
     * A 200 response carrying the given JSON text, without sending the request.
     */
    public static Response textResponse(Request request, String json) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(json, JSON_TYPE))
                .build();
    }
}
