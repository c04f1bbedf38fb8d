/*
 * Keeps the Application, the init params, a single BillingClient and the share platforms in static
 * fields. initSDK must therefore run before login or any billing call can work. Until the billing
 * connection is ready, pay, product queries and consume answer at once with SERVICE_DISCONNECTED,
 * and checkUnconsume answers with an empty list. Purchase results come from Play through the
 * client's listener, which passes each one to the listener stored by pay and clears that slot.
 * Share platforms are created lazily by share type and kept for activity results until onDestroy
 * drops some of them.
 */
package com.beltador.oversea;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.beltador.compat.DALREMEXCompat;
import com.beltador.eki_library.log.PGLog;
import com.dalremex.facebook.FacebookShare;
import com.dalremex.share.core.AbstractPluginShare;
import com.dalremex.share.core.base.ShareInitParams;
import com.dalremex.share.core.inter.IPluginShareCallBack;
import com.dalremex.share.core.model.XShareData;
import com.dalremex.social.SocialShare;
import com.dalremex.twitter.TwitterShare;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The oversea channel's services behind one static API: Google sign-in, Google Play Billing,
 * AppsFlyer event tracking and the Facebook / Instagram / LINE / Twitter shares.
 */
public class GFApi {
    /** Login type of Google sign-in. */
    public static final int LOGIN_TYPE_GOOGLE = 5;

    /**
     * Set by initSDK and used as the Context whenever a caller passes a null activity.
     */
    private static Application sApplication;
    private static InitParams sInitParams;
    /**
     * Built and connected by initSDK, and null before that.
     */
    private static BillingClient sBillingClient;
    /** Listener of the purchase flow in progress; Play answers it through the PurchasesUpdatedListener. */
    private static IPayListener sPayListener;

    private static FacebookShare sFacebookShare;
    private static SocialShare sSocialShare;
    private static TwitterShare sTwitterShare;

    /**
     * Starts the event tracker and connects to Play Billing; the listener hears the outcome of
     * the billing connection once.
     */
    public static void initSDK(Application application, InitParams params, final IInitListener listener) {
        sApplication = application;
        sInitParams = params;

        // With an empty key the tracker is not started, yet trackEvent still calls logEvent.
        if (!TextUtils.isEmpty(params.getAppsflyerKey())) {
            AppsFlyerLib.getInstance().init(params.getAppsflyerKey(), application).start(application);
        } else {
            PGLog.d("appsflyer key is empty, events are not tracked");
        }

        sBillingClient = BillingClient.newBuilder(application)
                .setListener((billingResult, purchases) -> {
                    IPayListener payListener = sPayListener;
                    sPayListener = null;
                    if (payListener != null) {
                        payListener.onPayResult(billingResult, purchases);
                    }
                })
                .enablePendingPurchases()
                .build();
        // The init listener hears only the setup outcome. A later disconnect is just logged.
        sBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFail("billing setup failed, code: " + billingResult.getResponseCode()
                            + " msg: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                PGLog.d("billing service disconnected");
            }
        });
    }

    /**
     * An activity is going away: the Facebook and Twitter shares, which hold the activity of their
     * last share, are made anew on the next share. The Instagram/LINE share stays: it is registered
     * for permission results and takes the current activity on each share.
     */
    public static void onDestroy() {
        sFacebookShare = null;
        sTwitterShare = null;
    }

    /**
     * Activity results go to the share platforms, which may have started the activity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every platform that is not null gets every result, whatever the request code.
        AbstractPluginShare[] shares = {sFacebookShare, sSocialShare, sTwitterShare};
        for (AbstractPluginShare share : shares) {
            if (share != null) {
                share.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // ---------------- login ----------------

    public static void login(Activity activity, int loginType, final ILoginListener listener) {
        // Only Google sign-in (type 5) is supported, and other types fail at once.
        if (loginType != LOGIN_TYPE_GOOGLE) {
            listener.onLoginFailed("login type not support: " + loginType);
            return;
        }
        // A null activity falls back to the Application. With neither, meaning initSDK was never
        // called, login fails before any sign-in starts.
        Context context = activity != null ? activity : sApplication;
        String clientId = sInitParams == null ? null : sInitParams.getGoogleClientId();
        if (context == null || TextUtils.isEmpty(clientId)) {
            listener.onLoginFailed(context == null ? "sdk not init" : "google client id is empty");
            return;
        }
        listener.onLoginStateChanged("signing in");
        GoogleSignIn.signIn(context, clientId, new GoogleSignIn.SignInCallback() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                // The listener receives the account as one JSON string, with accountType 5.
                JSONObject json = new JSONObject();
                json.put("userId", account.getId());
                json.put("userName", account.getDisplayName());
                json.put("email", account.getEmail());
                json.put("id_token", account.getIdToken());
                json.put("accountType", LOGIN_TYPE_GOOGLE);
                listener.onLoginSuccess(json.toJSONString());
            }

            @Override
            public void onCancel() {
                listener.onLoginCancel();
            }

            @Override
            public void onFailure(String message) {
                listener.onLoginFailed(message);
            }
        });
    }

    /**
     * Reports success whenever a listener is given. With no context, before initSDK, nothing is
     * signed out.
     */
    public static void logout(Activity activity, ILogoutListener listener) {
        Context context = activity != null ? activity : sApplication;
        if (context != null) {
            GoogleSignIn.signOut(context);
        }
        if (listener != null) {
            listener.onLogoutSuccess();
        }
    }

    // ---------------- billing ----------------

    private static boolean billingReady() {
        // A client exists only after initSDK, and isReady tells whether its connection is up.
        return sBillingClient != null && sBillingClient.isReady();
    }

    /**
     * Builds a result in the store's own form, so local failures reach listeners the same way
     * Play's answers do.
     */
    private static BillingResult billingResult(int code, String msg) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(msg).build();
    }

    private static BillingResult notReady() {
        return billingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing not ready");
    }

    /**
     * Buys params.productId: the order id and role id travel with the purchase, so a purchase
     * found later can still be delivered to its order.
     */
    public static void pay(final Activity activity, final UPayParams params, final IPayListener listener) {
        if (!billingReady()) {
            listener.onPayResult(notReady(), null);
            return;
        }
        // The product is looked up first because launchBillingFlow needs its ProductDetails, not
        // just its id. Only the first detail returned is used.
        queryProducts(BillingClient.ProductType.INAPP, Collections.singletonList(params.getProductId()), (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onPayResult(billingResult, null);
                return;
            }
            if (list == null || list.isEmpty()) {
                listener.onPayResult(billingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                        "product not found: " + params.getProductId()), null);
                return;
            }
            List<BillingFlowParams.ProductDetailsParams> products = new ArrayList<>();
            products.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build());
            // The role id goes as the account id and the order id as the profile id. Play returns
            // both on the Purchase, which links it back to the order.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(products)
                    .setObfuscatedAccountId(params.getRoleId())
                    .setObfuscatedProfileId(params.getOrderId())
                    .build();
            // The listener is stored before launching because Play answers through the update
            // listener. If the launch itself fails, the slot is cleared and the failure is
            // reported directly.
            sPayListener = listener;
            BillingResult launched = sBillingClient.launchBillingFlow(activity, flowParams);
            if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                sPayListener = null;
                listener.onPayResult(launched, null);
            }
        });
    }

    /**
     * Details of the one-time products inAppSkus and the subscriptions subsSkus, in one answer.
     */
    public static void queryProductInfo(List<String> inAppSkus, final List<String> subsSkus, final IQueryProductInfoListener listener) {
        // Queries one-time products first, and subscriptions only if that succeeds. The combined
        // answer carries the subscription query's result code together with both lists. An empty
        // id list on either side skips that store call and counts as OK.
        queryProducts(BillingClient.ProductType.INAPP, inAppSkus, (inAppResult, inAppList) -> {
            if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onQueryProductInfoResult(inAppResult, inAppList);
                return;
            }
            queryProducts(BillingClient.ProductType.SUBS, subsSkus, (subsResult, subsList) -> {
                // inAppList is never null here, because queryProducts replaces a null list with an
                // empty one.
                List<ProductDetails> all = new ArrayList<>(inAppList);
                all.addAll(subsList);
                listener.onQueryProductInfoResult(subsResult, all);
            });
        });
    }

    /**
     * An empty id list answers OK with no products without asking the store.
     */
    private static void queryProducts(String productType, List<String> ids, ProductDetailsResponseListener listener) {
        // This is checked before readiness, so empty queries succeed even before billing connects.
        if (ids == null || ids.isEmpty()) {
            listener.onProductDetailsResponse(billingResult(BillingClient.BillingResponseCode.OK, ""), new ArrayList<>());
            return;
        }
        if (!billingReady()) {
            listener.onProductDetailsResponse(notReady(), new ArrayList<>());
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        // A null list from the store becomes an empty one, so callers can copy and add to it
        // without null checks.
        sBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, list) -> listener.onProductDetailsResponse(billingResult, list == null ? new ArrayList<>() : list));
    }

    public static void consumeProduct(Purchase purchase, final IConsumeProductListener listener) {
        if (!billingReady()) {
            listener.onConsumeProductFinished(notReady());
            return;
        }
        // Only the purchase token is used. Consuming a one-time product lets it be bought again.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        sBillingClient.consumeAsync(params, (billingResult, token) -> listener.onConsumeProductFinished(billingResult));
    }

    /**
     * One-time purchases that were bought and not yet consumed (e.g. the delivery did not finish).
     */
    public static void checkUnconsume(final ICheckUnconsumeListener listener) {
        if (!billingReady()) {
            PGLog.d("check unconsume: billing not ready");
            listener.onCheckUnconsumeResult(new ArrayList<>());
            return;
        }
        // Every path answers with a list, which is empty when billing is not ready or the query
        // fails. The log tells which of the two happened.
        sBillingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                listener.onCheckUnconsumeResult(purchases);
            } else {
                PGLog.d("check unconsume failed: " + billingResult.getDebugMessage());
                listener.onCheckUnconsumeResult(new ArrayList<>());
            }
        });
    }

    // ---------------- analytics ----------------

    /**
     * Logs the event with the tracker. A JSON object value gives the event values; any other
     * value is sent under "value". The type goes along as "eventType".
     */
    public static void trackEvent(Activity activity, String eventName, String eventValue, int type) {
        Map<String, Object> values = new HashMap<>();
        if (!TextUtils.isEmpty(eventValue)) {
            JSONObject json = null;
            try {
                // JSON.parse may return an array or a plain value, and only an object is spread
                // into the values. For example, {"level":3} gives level=3, while abc or [1] goes
                // under value.
                Object parsed = JSON.parse(eventValue);
                if (parsed instanceof JSONObject) {
                    json = (JSONObject) parsed;
                }
            } catch (Exception e) {
                json = null;
            }
            if (json != null) {
                values.putAll(json);
            } else {
                values.put("value", eventValue);
            }
        }
        // Put last, so it overwrites any eventType key that came from the JSON value.
        values.put("eventType", type);
        // Falls back to the Application when no activity is given.
        Context context = activity != null ? activity : sApplication;
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    // ---------------- share ----------------

    /**
     * Hands the share to its platform by type: Facebook 11, 12, 17; Instagram and LINE 13, 14,
     * 15, 16, 19; Twitter 24, 25, 26. The platform's answer reaches the listener: cancel (-2) as
     * onCancel, app not installed (-3) as onUninstalled, other failures as onFailed.
     */
    public static void share(Activity activity, final ShareParams params, final IShareListener listener) {
        // Unknown types fail before any platform is created.
        AbstractPluginShare platform = platformFor(params.getType());
        if (platform == null) {
            listener.onFailed("share type not support: " + params.getType());
            return;
        }
        // init runs before each share, with a callback bound to this call's listener and share
        // type.
        platform.init(new IPluginShareCallBack() {
            @Override
            public void onShareSuccess(int code, String msg) {
                listener.onSuccess();
            }

            @Override
            public void onShareFailed(int code, String msg) {
                if (code == -2) {
                    listener.onCancel();
                } else if (code == -3) {
                    listener.onUninstalled(params.getType());
                } else {
                    listener.onFailed(msg);
                }
            }
        }, new ShareInitParams());

        // Every field of ShareParams is copied, whether or not the platform for this type uses it.
        XShareData data = new XShareData();
        data.setType(params.getType());
        data.setShareId(params.getShareID());
        data.setPicturePath(params.getPicturePath());
        data.setWebUrl(params.getWebUrl());
        data.setTitle(params.getTitle());
        data.setText(params.getText());
        data.setDescription(params.getDescription());
        data.setThumbImageUrl(params.getThumbImageUrl());
        platform.share(data);
    }

    private static AbstractPluginShare platformFor(int type) {
        switch (type) {
            case 11:
            case 12:
            case 17:
                if (sFacebookShare == null) {
                    sFacebookShare = new FacebookShare();
                }
                return sFacebookShare;
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
                // Made and registered with DALREMEXCompat only once. onDestroy keeps it, so it is
                // never registered twice.
                if (sSocialShare == null) {
                    sSocialShare = new SocialShare();
                    // it asks for the storage permission and hears the answer as an activity callback
                    DALREMEXCompat.addActivityLifeCycleListener(sSocialShare);
                }
                return sSocialShare;
            case 24:
            case 25:
            case 26:
                if (sTwitterShare == null) {
                    sTwitterShare = new TwitterShare();
                }
                return sTwitterShare;
            // Types such as 18 and 20 to 23 fall here, and share reports them as not supported.
            default:
                return null;
        }
    }
}
