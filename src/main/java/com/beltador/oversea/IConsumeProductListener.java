/*
 * Receives the billing result when a consume attempt finishes.
 */
package com.beltador.oversea;

import com.android.billingclient.api.BillingResult;

public interface IConsumeProductListener {
    void onConsumeProductFinished(BillingResult billingResult);
}
