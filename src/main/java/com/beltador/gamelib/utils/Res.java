package com.beltador.gamelib.utils;

import com.beltador.gamelib.DALREMEX;

/**
 * Resources of the SDK's Application.
 */
public class Res {
    public static String getString(int id) {
        return DALREMEX.getInstance().getApplication().getString(id);
    }
}
