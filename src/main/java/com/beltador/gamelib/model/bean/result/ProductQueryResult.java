/*
 * Adds the store's product list to the ret/msg answer. data serializes as a JSON array of
 * ProductDetail objects, or as null when unset.
 */
package com.beltador.gamelib.model.bean.result;

import com.beltador.gamelib.model.bean.ProductDetail;
import java.util.List;

/**
 * Store product details for the game.
 */
public class ProductQueryResult extends BaseResult {
    private List<ProductDetail> data;

    public List<ProductDetail> getData() {
        return data;
    }

    public void setData(List<ProductDetail> data) {
        this.data = data;
    }
}
