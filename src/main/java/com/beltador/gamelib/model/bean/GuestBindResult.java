package com.beltador.gamelib.model.bean;

/**
 * Answer to a guest third-party bind or unbind.
 */
public class GuestBindResult extends BaseSvrResult {
    /**
     * The guest account name, when the server gives one back.
     */
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
