package com.beltador.gamelib.utils;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.router.interceptor.CallbackInterceptor;
import com.beltador.gamelib.router.interceptor.DependsInitInterceptor;
import com.beltador.gamelib.router.interceptor.keycheck.KeyCheckInterceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The router's interceptors: before a call is routed (DependsInitInterceptor, KeyCheckInterceptor)
 * and before an answer reaches the game (init watch, one-shot re-routing, one-shot callbacks).
 */
public class RouterHelper {

    private static final Map<String, String> INTERCEPTIONS = new ConcurrentHashMap<>();

    /**
     * @return true when the call has been answered and must not be routed
     */
    public static boolean interceptBeforeRoute(String url, String arg) {
        return DependsInitInterceptor.interceptBeforeRoute(url, arg)
                || KeyCheckInterceptor.interceptBeforeRoute(url, arg);
    }

    /**
     * The next answer on routeToCatch is sent on replyUrl instead (once).
     */
    public static void setInterception(String routeToCatch, String replyUrl, String json) {
        INTERCEPTIONS.put(routeToCatch, replyUrl);
    }

    /**
     * @return true when the answer was consumed here and must not reach the game as it is
     */
    public static boolean intercept(String url, String result) {
        DependsInitInterceptor.onResult(url, result);
        String replyUrl = url == null ? null : INTERCEPTIONS.remove(url);
        if (replyUrl != null) {
            DALREMEX.getInstance().sendCB2Unity(replyUrl, result);
            return true;
        }
        return CallbackInterceptor.intercept(url, result);
    }
}
