package com.beltador.gamelib.model.bean;

/**
 * Whether the logged-in account is a guest; sent to the game as it is.
 */
public class GuestCheckResult extends BaseSvrResult {
    private int isguest;

    public int getIsguest() {
        return isguest;
    }

    public void setIsguest(int isguest) {
        this.isguest = isguest;
    }
}
