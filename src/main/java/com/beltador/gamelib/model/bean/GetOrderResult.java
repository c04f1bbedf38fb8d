package com.beltador.gamelib.model.bean;

/**
 * Answer to an order request; the JSON key is "orderinfo".
 */
public class GetOrderResult extends BaseSvrResult {
    private OrderInfo orderinfo;

    public OrderInfo getOrderinfo() {
        return orderinfo;
    }

    public void setOrderinfo(OrderInfo orderinfo) {
        this.orderinfo = orderinfo;
    }
}
