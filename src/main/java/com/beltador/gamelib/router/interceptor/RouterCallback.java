package com.beltador.gamelib.router.interceptor;

/**
 * Receives the answer of one route call made with PCRouter.router(url, json, callback); the answer
 * then does not go to the game.
 */
public interface RouterCallback {
    void onResult(String url, String result);
}
