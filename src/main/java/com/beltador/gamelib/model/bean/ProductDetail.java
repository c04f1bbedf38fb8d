/*
 * Describes one entry of ProductQueryResult's data list: id, name, description, price and
 * currency, all strings. The price is kept as text, not a number, so amounts such as "3" and
 * "2.99" pass through unchanged.
 */
package com.beltador.gamelib.model.bean;

/**
 * One store product.
 */
public class ProductDetail {
    private String id;
    private String name;
    private String desc;
    /**
     * e.g. "3" or "2.99".
     */
    private String price;
    private String currency;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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
}
