package com.beltador.gamelib.model.bean;

/**
 * The security account bound to an account; sent to the game as it is.
 */
public class SafeAccountInfoResult extends BaseSvrResult {
    private String safeemail;
    private String safephone;

    public String getSafeemail() {
        return safeemail;
    }

    public void setSafeemail(String safeemail) {
        this.safeemail = safeemail;
    }

    public String getSafephone() {
        return safephone;
    }

    public void setSafephone(String safephone) {
        this.safephone = safephone;
    }
}
