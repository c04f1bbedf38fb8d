package com.beltador.gamelib.callback;

/**
 * Receives every answer the SDK sends to the game, as {"content":"...","url":"..."}.
 */
public interface InteractiveListener {
    void onResult(String result);
}
