package com.beltador.gamelib.permission;

/**
 * code: 0 granted, -1 denied, -2 interrupted, -16 not supported.
 */
public interface IPermissionGrantCallback {
    void result(int code);
}
