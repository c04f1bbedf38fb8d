package com.beltador.compat;

/**
 * Result codes that channel plugins send to the game.
 */
public enum RetCode {
    SUCCESS(0),
    NORMAL_FAILED(-1),
    APP_NOT_INSTALLED(-3);

    public final int code;

    RetCode(int code) {
        this.code = code;
    }
}
