package com.beltador.gamelib.model.bean;

/**
 * Trade status of an order; sent to the game as it is.
 */
public class OrderStatus extends BaseSvrResult {
    private String orderId;
    /**
     * 0 unpaid, 1 paid, 2 delivered.
     */
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
