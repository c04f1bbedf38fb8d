package com.beltador.gamelib.model.bean;

/**
 * The login session: the answer of every login request and what the game receives on the login routes.
 */
public class AuthLoginResult extends BaseSvrResult {
    private String nid;
    private String token;
    private String refresh_token;
    /**
     * 1 for a guest account.
     */
    private int isguest;
    /**
     * 1 when this login created the account.
     */
    private int isnew;
    private String roleid;

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public int getIsguest() {
        return isguest;
    }

    public void setIsguest(int isguest) {
        this.isguest = isguest;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
}
