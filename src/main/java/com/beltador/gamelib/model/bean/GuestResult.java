package com.beltador.gamelib.model.bean;

/**
 * Answer to a guest-account request: the guest's credentials.
 */
public class GuestResult extends BaseSvrResult {
    private String account;
    private String password;
    /**
     * 1 when the server created the guest for this request.
     */
    private int isnew;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }
}
