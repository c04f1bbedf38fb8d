/*
 * Reads the server's answer to a token refresh. Its property names come from the getters, so the
 * JSON keys are access_token and roleid exactly as spelled.
 */
package com.beltador.gamelib.model.bean.result;

import com.beltador.gamelib.model.bean.BaseSvrResult;

/**
 * Answer to a token refresh.
 */
public class RefreshTokenResult extends BaseSvrResult {
    /**
     * The new access token.
     */
    private String access_token;
    private String roleid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
}
