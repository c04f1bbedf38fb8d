package com.beltador.gamelib.router.interceptor;

import com.beltador.gamelib.model.bean.AuthLoginResult;

/**
 * Checks a youth-flow login result (anti-addiction) and answers it on url.
 */
public class CheckLoginInterceptor {
    public static void checkLogin(String url, AuthLoginResult result) {
        throw new UnsupportedOperationException("unfinished");
    }
}
