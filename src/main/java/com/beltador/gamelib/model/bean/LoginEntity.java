package com.beltador.gamelib.model.bean;

/**
 * A third-party login result on its way to the server.
 */
public class LoginEntity {
    /**
     * 0 lets the login go on to the server.
     */
    private int ret;
    private String msg;
    private String userId;
    private int accountType;
    /**
     * The channel's login answer as JSON text.
     */
    private String extra;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
