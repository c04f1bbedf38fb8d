/*
 * Unboxes an Integer, mapping null to 0 instead of throwing.
 */
package com.beltador.gamelib.utils;

public class Converts {

    /**
     * null gives 0.
     */
    public static int unbox(Integer value) {
        return value == null ? 0 : value;
    }
}
