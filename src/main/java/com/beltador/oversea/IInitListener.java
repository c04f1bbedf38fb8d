/*
 * Tells whether init succeeded, or gives the failure message otherwise.
 */
package com.beltador.oversea;

public interface IInitListener {
    void onInitSuccess();

    void onInitFail(String message);
}
