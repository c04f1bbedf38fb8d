/*
 * Callback invoked with no arguments once a logout has succeeded.
 */
package com.beltador.oversea;

public interface ILogoutListener {
    void onLogoutSuccess();
}
