package com.beltador.gamelib.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The game's role data (papersdk://api/account/submitdata).
 */
public class GameData {
    private String zoneId;
    private String roleId;

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * The zone id as a number, 0 when it is absent or not a number.
     */
    @JSONField(serialize = false)
    public int getZoneIdInt() {
        try {
            return Integer.parseInt(zoneId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
