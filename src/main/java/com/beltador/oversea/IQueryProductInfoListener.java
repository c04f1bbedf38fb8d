/*
 * Receives a product query's billing result together with the product details it returned.
 */
package com.beltador.oversea;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface IQueryProductInfoListener {
    void onQueryProductInfoResult(BillingResult billingResult, List<ProductDetails> productDetails);
}
