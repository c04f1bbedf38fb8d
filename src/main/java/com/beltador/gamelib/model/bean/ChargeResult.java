package com.beltador.gamelib.model.bean;

/**
 * Answer to a charge check or report.
 */
public class ChargeResult extends BaseSvrResult {
    /**
     * 0 when the charge is allowed.
     */
    private int limit;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
