package com.beltador.gamelib.model.bean.result;

/**
 * The answer to papersdk://api/game/init: ret, msg, platId (channel) and subId.
 */
public class InitResult extends BaseResult {
    private String platId;
    private String subId;

    public String getPlatId() {
        return platId;
    }

    public void setPlatId(String platId) {
        this.platId = platId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }
}
