package com.beltador.gamelib.model.bean;

/**
 * Answer to a register request.
 */
public class RegisterResult extends BaseSvrResult {
    /**
     * Numeric account id; reported to analytics as a Long.
     */
    private long nid;

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }
}
