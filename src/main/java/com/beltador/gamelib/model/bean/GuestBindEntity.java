/*
 * A plain bean recording one guest bind: the account it was bound to, that account's type, the
 * guest account and the login result. Its fields are serialized together, so renaming a getter
 * changes the stored JSON keys.
 */
package com.beltador.gamelib.model.bean;

/**
 * What a guest was bound to; kept as JSON in PCPrefer.GUEST_BIND_INFO.
 */
public class GuestBindEntity {
    private String account;
    /**
     * 1 phone, 2 email.
     */
    private int accountType;
    private String guestAccount;
    /**
     * Nests the whole login session, token included, so the stored JSON carries it as well.
     */
    private AuthLoginResult authLoginResult;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getGuestAccount() {
        return guestAccount;
    }

    public void setGuestAccount(String guestAccount) {
        this.guestAccount = guestAccount;
    }

    public AuthLoginResult getAuthLoginResult() {
        return authLoginResult;
    }

    public void setAuthLoginResult(AuthLoginResult authLoginResult) {
        this.authLoginResult = authLoginResult;
    }
}
