package com.beltador.gamelib.model.bean;

/**
 * What every answer carries: a code (0 success) and a message.
 */
public interface Result {
    int getRet();

    String getMsg();
}
