package com.beltador.gamelib.model.bean;

/**
 * Answer to an account-exists request.
 */
public class AccountDetectResult extends BaseSvrResult {
    /**
     * 1 when the account is registered.
     */
    private int exist;

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }
}
