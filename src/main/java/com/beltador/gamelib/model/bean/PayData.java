/*
 * Carries the game's pay request through the charge flow. ChargeHelper.getOrderParams copies its
 * zone, role, product, price, money, currency and ext-detail strings into the order request, and
 * TLogHelper.getChargeString writes several of them into the PaperCharge line. Every field is a
 * plain property with no checks, so a null string is left out of the order request or written as
 * an empty TLog column.
 */
package com.beltador.gamelib.model.bean;

/**
 * The game's pay request (papersdk://api/pay/buy).
 */
public class PayData {
    /**
     * Sent as "zoneid" in the order request and logged in the PaperCharge line next to roleId.
     */
    private String zoneId;
    private String roleId;
    private String roleName;
    /**
     * 0 when the player's age is unknown.
     */
    private int age;
    /**
     * price, money and currency stay strings the whole way; they are sent unparsed as "price",
     * "money" and "currency".
     */
    private String price;
    private String currency;
    private String money;
    private String productName;
    private String productDesc;
    /**
     * The store's product id.
     */
    private String channelProductId;
    private String extDetail;
    /**
     * Unlike the string fields, payMethod is always sent as "paymethod", so an unset value goes
     * out as "0".
     */
    private int payMethod;
    private boolean useUI;

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String getExtDetail() {
        return extDetail;
    }

    public void setExtDetail(String extDetail) {
        this.extDetail = extDetail;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public boolean isUseUI() {
        return useUI;
    }

    public void setUseUI(boolean useUI) {
        this.useUI = useUI;
    }
}
