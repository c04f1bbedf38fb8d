/*
 * Holds the two SKU lists of the game's product query: item SKUs and subscription SKUs. The lists
 * are stored and returned as the same references, with no null or duplicate checks.
 */
package com.beltador.gamelib.model.bean;

import java.util.List;

/**
 * The game's product query (papersdk://api/pay/productinfo).
 */
public class ProductData {
    private List<String> itemSkus;
    private List<String> subsSkus;

    public List<String> getItemSkus() {
        return itemSkus;
    }

    public void setItemSkus(List<String> itemSkus) {
        this.itemSkus = itemSkus;
    }

    public List<String> getSubsSkus() {
        return subsSkus;
    }

    public void setSubsSkus(List<String> subsSkus) {
        this.subsSkus = subsSkus;
    }
}
