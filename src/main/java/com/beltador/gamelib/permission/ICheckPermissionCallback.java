/*
 * Receives the outcome of a single permission check as one result.
 */
package com.beltador.gamelib.permission;

public interface ICheckPermissionCallback {
    void callback(CheckPermissionResult result);
}
