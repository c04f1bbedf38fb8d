/*
 * Holds an order as the server created it: its id, extra JSON text, pay notify URL and sign, each
 * set and read through a plain getter and setter with no checks. The order id becomes the first
 * column after the header of the PaperCharge TLog line.
 */
package com.beltador.gamelib.model.bean;

/**
 * An order created by the server.
 */
public class OrderInfo {
    private String orderId;
    /**
     * JSON text, e.g. {"qr_code":"..."}.
     */
    private String orderExtra;
    private String payNotifyUrl;
    private String sign;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderExtra() {
        return orderExtra;
    }

    public void setOrderExtra(String orderExtra) {
        this.orderExtra = orderExtra;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
