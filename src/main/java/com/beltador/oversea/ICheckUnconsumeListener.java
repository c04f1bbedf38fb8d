package com.beltador.oversea;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface ICheckUnconsumeListener {
    /**
     * @param purchases bought and not yet consumed; empty when there are none or the store cannot
     *                  be asked
     */
    void onCheckUnconsumeResult(List<Purchase> purchases);
}
