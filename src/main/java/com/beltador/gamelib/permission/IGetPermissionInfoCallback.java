/*
 * Receives the PermissionInfo that PermissionInfoUtils reads for a permission name.
 */
package com.beltador.gamelib.permission;

import com.beltador.gamelib.model.bean.PermissionInfo;

public interface IGetPermissionInfoCallback {
    void result(PermissionInfo info);
}
