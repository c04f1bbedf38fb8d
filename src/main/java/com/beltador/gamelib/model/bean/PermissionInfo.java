package com.beltador.gamelib.model.bean;

/**
 * granted: held now; ask: neither held nor asked before, so a system dialog can still be shown;
 * requested: the SDK has a record of asking it.
 */
public class PermissionInfo {
    private boolean granted;
    private boolean ask;
    private boolean requested;

    public PermissionInfo() {
    }

    public PermissionInfo(boolean granted, boolean ask) {
        this.granted = granted;
        this.ask = ask;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public boolean isAsk() {
        return ask;
    }

    public void setAsk(boolean ask) {
        this.ask = ask;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }
}
