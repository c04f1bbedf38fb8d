// Stand-in for Google Play Billing Library 5.x (com.android.billingclient:billing), which is not served.
// It plays the Play Store on this machine: its products are those listed in products.txt next to this
// class (other ids are left out, as Play does), purchases are kept in memory until consumed, and every
// answer is posted to the main thread as Play does.
// A purchase flow answers USER_CANCELED (unpaid). Only test code may call setPaidForTest(true);
// then the flow buys the product for the order given in the flow params.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asynchronous answers go through a Handler on the main looper, so they arrive only once that
 * looper runs; the state is static and shared by every client, and onBillingServiceDisconnected is
 * never called, as no connection here can drop.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static boolean sPaid = false;
    private static int sSetupCode = BillingResponseCode.OK;
    private static String sSetupMessage = "";
    /** id -> {id, type, title, description, price, currency}, as products.txt lists them. */
    private static final Map<String, String[]> sCatalogue = readCatalogue();
    /** Bought and not yet consumed, by purchase token. */
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final AtomicInteger sOrderSeq = new AtomicInteger();

    /** Test switch: true makes purchase flows buy instead of being cancelled. */
    public static synchronized void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /** Test switch: the answer of the next startConnection calls (OK by default). */
    public static synchronized void setSetupResultForTest(int responseCode, String debugMessage) {
        sSetupCode = responseCode;
        sSetupMessage = debugMessage;
    }

    /** Test helper: a purchase of productId for the order profileId, bought earlier and not yet consumed. */
    public static synchronized Purchase ownForTest(Context context, String productId, String accountId, String profileId) {
        Purchase purchase = new BillingClient(context, null).newPurchase(productId, accountId, profileId);
        sOwned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    /** Test helper: back to unpaid, setup OK, nothing owned. */
    public static synchronized void resetForTest() {
        sPaid = false;
        sSetupCode = BillingResponseCode.OK;
        sSetupMessage = "";
        sOwned.clear();
    }

    private static Map<String, String[]> readCatalogue() {
        Map<String, String[]> catalogue = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("products.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.split("\\|");
                    catalogue.put(fields[0], fields);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return catalogue;
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            result = result(sSetupCode, sSetupMessage);
        }
        ready = result.getResponseCode() == BillingResponseCode.OK;
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!ready) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            String[] entry = sCatalogue.get(product.getProductId());
            if (entry == null || !entry[1].equals(product.getProductType())) {
                continue;
            }
            ProductDetails.OneTimePurchaseOfferDetails offer = ProductType.INAPP.equals(entry[1])
                    ? new ProductDetails.OneTimePurchaseOfferDetails(new BigDecimal(entry[4]).movePointRight(6).longValueExact(), entry[5]) : null;
            list.add(new ProductDetails(entry[0], entry[2], entry[3], offer));
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    /**
     * Returns OK when the purchase screen "opened"; its outcome reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity argument is never read and no purchase screen is shown; the outcome comes
        // only from the test switches.
        if (!ready) {
            return disconnected();
        }
        if (params.getProductDetailsParamsList().isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product details");
        }
        final String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        final BillingResult outcome;
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (!sPaid) {
                outcome = result(BillingResponseCode.USER_CANCELED, "user canceled");
            } else if (ownedProduct(productId)) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
            } else {
                Purchase purchase = newPurchase(productId, params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
                sOwned.put(purchase.getPurchaseToken(), purchase);
                purchases.add(purchase);
                outcome = result(BillingResponseCode.OK, "");
            }
        }
        if (purchasesUpdatedListener != null) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases.isEmpty() ? null : purchases));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        if (!ready) {
            post(() -> listener.onConsumeResponse(disconnected(), params.getPurchaseToken()));
            return;
        }
        final BillingResult outcome;
        synchronized (BillingClient.class) {
            outcome = sOwned.remove(params.getPurchaseToken()) != null
                    ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        }
        post(() -> listener.onConsumeResponse(outcome, params.getPurchaseToken()));
    }

    /**
     * The purchases bought and not yet consumed.
     */
    public void queryPurchasesAsync(String productType, final PurchasesResponseListener listener) {
        if (!ready) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<Purchase> list;
        synchronized (BillingClient.class) {
            // productType is ignored, so owned purchases of every type are returned, whereas the
            // library returns only those of the type asked.
            list = new ArrayList<>(sOwned.values());
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static boolean ownedProduct(String productId) {
        for (Purchase p : sOwned.values()) {
            if (p.getSkus().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(String productId, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", sOrderSeq.incrementAndGet()));
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            if (accountId != null) json.put("obfuscatedAccountId", accountId);
            if (profileId != null) json.put("obfuscatedProfileId", profileId);
            // No store key here, so the signature is a fixed mark.
            return new Purchase(json.toString(), "stand-in-unsigned");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "billing service not connected");
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() does not require it, whereas the library's build() throws when
         * enablePendingPurchases was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
