package com.beltador.oversea;

public class UPayParams {
    /** The game server's order id; the purchase carries it as its obfuscated profile id. */
    private String orderId;
    private String productId;
    /** Carried as the purchase's obfuscated account id. */
    private String roleId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
