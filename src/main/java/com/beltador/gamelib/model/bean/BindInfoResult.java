package com.beltador.gamelib.model.bean;

/**
 * The phone and email bound to an account; sent to the game as it is.
 */
public class BindInfoResult extends BaseSvrResult {
    private String phone;
    private String email;
    private int isguest;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIsguest() {
        return isguest;
    }

    public void setIsguest(int isguest) {
        this.isguest = isguest;
    }
}
