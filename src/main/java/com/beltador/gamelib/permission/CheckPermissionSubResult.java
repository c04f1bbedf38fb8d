/*
 * Holds one permission's outcome as a fastjson bean. The JSONField names fix the JSON keys, so
 * renaming a Java field leaves the JSON unchanged.
 */
package com.beltador.gamelib.permission;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One permission's entry in CheckPermissionMultiResult.
 */
public class CheckPermissionSubResult {

    @JSONField(name = "permission")
    private String permission;

    /**
     * 1 when the permission was granted, 0 otherwise, as PermissionRouter fills it.
     */
    @JSONField(name = "response")
    private int response;

    /**
     * PermissionRouter sets this to 1 for every permission that came back from the dialog.
     */
    @JSONField(name = "isRequested")
    private int isRequested;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public int getIsRequested() {
        return isRequested;
    }

    public void setIsRequested(int isRequested) {
        this.isRequested = isRequested;
    }
}
