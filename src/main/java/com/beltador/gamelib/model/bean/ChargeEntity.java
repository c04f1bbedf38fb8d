/*
 * A mutable holder that bundles the game's PayData with the OrderInfo made for it, plus the
 * platform, charge type and channel parameters. It has no logic, and each field stays null until
 * its setter runs.
 */
package com.beltador.gamelib.model.bean;

/**
 * One purchase: the game's pay data with the order made for it.
 */
public class ChargeEntity {
    private PayData paydata;
    /**
     * Stays null until setOrderInfo is called, so readers must allow for a purchase that has no
     * order yet.
     */
    private OrderInfo orderInfo;
    private String platform;
    private String chargeType;
    private String channelParams;

    public PayData getPaydata() {
        return paydata;
    }

    public void setPaydata(PayData paydata) {
        this.paydata = paydata;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getChannelParams() {
        return channelParams;
    }

    public void setChannelParams(String channelParams) {
        this.channelParams = channelParams;
    }
}
