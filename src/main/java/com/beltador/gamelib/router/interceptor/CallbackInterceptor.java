package com.beltador.gamelib.router.interceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One-shot callbacks: the next answer on a url goes to its callback instead of the game.
 */
public class CallbackInterceptor {
    private static final Map<String, RouterCallback> CALLBACKS = new ConcurrentHashMap<>();

    public static void asCallback(String url, RouterCallback callback) {
        if (url == null) return;
        if (callback == null) {
            CALLBACKS.remove(url);
        } else {
            CALLBACKS.put(url, callback);
        }
    }

    /**
     * @return true when a callback took the answer
     */
    public static boolean intercept(String url, String result) {
        RouterCallback callback = url == null ? null : CALLBACKS.remove(url);
        if (callback == null) return false;
        callback.onResult(url, result);
        return true;
    }
}
