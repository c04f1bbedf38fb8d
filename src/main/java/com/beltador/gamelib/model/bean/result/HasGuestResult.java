package com.beltador.gamelib.model.bean.result;

/**
 * Whether guest credentials are stored on this device.
 */
public class HasGuestResult extends BaseResult {
    private boolean haslocalguest;

    public boolean isHaslocalguest() {
        return haslocalguest;
    }

    public void setHaslocalguest(boolean haslocalguest) {
        this.haslocalguest = haslocalguest;
    }
}
