/*
 * Mutable holder of two string settings passed at init; each stays null until its setter runs, and
 * the setters accept any value, null included.
 */
package com.beltador.oversea;

public class InitParams {
    private String appsflyerKey;
    private String googleClientId;

    public String getAppsflyerKey() {
        return appsflyerKey;
    }

    public void setAppsflyerKey(String appsflyerKey) {
        this.appsflyerKey = appsflyerKey;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }
}
