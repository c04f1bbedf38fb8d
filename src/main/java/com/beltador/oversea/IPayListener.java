package com.beltador.oversea;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface IPayListener {
    /**
     * @param purchases the new purchases when the result is OK, else null
     */
    void onPayResult(BillingResult billingResult, List<Purchase> purchases);
}
