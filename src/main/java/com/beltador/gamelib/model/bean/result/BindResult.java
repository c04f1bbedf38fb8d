package com.beltador.gamelib.model.bean.result;

import com.beltador.gamelib.model.bean.BaseSvrResult;

/**
 * Answer to a guest phone or email bind.
 */
public class BindResult extends BaseSvrResult {
    /**
     * The account's new refresh token after a guest bind.
     */
    private String refreshToken;

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
