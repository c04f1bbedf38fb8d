/*
 * Receives whether a permission name is supported; PermissionApiUtil calls it synchronously.
 */
package com.beltador.gamelib.permission;

public interface IPermissionSupportedCallback {
    void isSupported(boolean isSupported);
}
