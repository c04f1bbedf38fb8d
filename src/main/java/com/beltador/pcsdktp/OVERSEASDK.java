/*
 * Bridges the game layer to the GFApi login, billing and consume calls. Each outcome becomes a
 * BaseResult or JSON string sent through DALREMEX.sendCB2Unity, plus charge telemetry through
 * PCAnalyse. A paid or still-unconsumed purchase flows from pay or checkUnconsume to recoverOrder,
 * then to deliver. deliver posts the purchase to the ChargeApi deliver endpoint and retries every
 * 3 seconds; once the server accepts, consumePurchase consumes it. All state is static: mEntity
 * holds the last pay request for telemetry lookups by order id, and mIsBind tells the shared login
 * callback whether it serves bind() or a plain login.
 */
package com.beltador.pcsdktp;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.beltador.compat.PayHelper;
import com.beltador.compat.SdkVersion;
import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.eki_library.model.networkTool.SimpleRequestPoster;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCAnalyse;
import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.model.api.ChargeApi;
import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.model.bean.ChargeEntity;
import com.beltador.gamelib.model.bean.LoginEntity;
import com.beltador.gamelib.model.bean.OrderInfo;
import com.beltador.gamelib.model.bean.PayData;
import com.beltador.gamelib.model.bean.ProductData;
import com.beltador.gamelib.model.bean.ProductDetail;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.model.bean.result.ProductQueryResult;
import com.beltador.oversea.GFApi;
import com.beltador.oversea.ICheckUnconsumeListener;
import com.beltador.oversea.IConsumeProductListener;
import com.beltador.oversea.ILoginListener;
import com.beltador.oversea.IPayListener;
import com.beltador.oversea.IQueryProductInfoListener;
import com.beltador.oversea.UPayParams;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OVERSEASDK {

    /**
     * Last ChargeEntity passed to pay, replaced on each call. getTlogData returns it only when an
     * order id matches its own, so telemetry for other orders falls back to a bare entity.
     */
    private static ChargeEntity mEntity;
    /**
     * Set by bind() before login() and reset by each success, cancel or failure callback, so one
     * login flow is routed to the bind path. onLoginStateChanged leaves it as is.
     */
    private static boolean mIsBind = false;


    // 待发送的初始化结果, 在 init() 中回调
    static BaseResult initResult = null;
    static void init(){
        sendInitResult();
    }
    static void sendInitResult(){
        // Does nothing while initResult is null, so init only forwards a result that has already
        // been stored.
        if(initResult != null){
            DALREMEX.getInstance().initCallback(initResult.getRet(), initResult.getMsg());
        }
    }

    /**
     * Asks GFApi for purchases that were never consumed, logs each with telemetry code -2 and then
     * redelivers the whole list. This way an interrupted earlier purchase still reaches the server
     * and gets consumed.
     */
    public static void checkUnconsume() {
        GFApi.checkUnconsume(new ICheckUnconsumeListener() {
            @Override
            public void onCheckUnconsumeResult(List<Purchase> purchase) {
                if (purchase == null || purchase.isEmpty())
                    return;

                PGLog.d("未消耗商品size:" + purchase.size());

                for (Purchase p : purchase) {
                    // Purchases without account identifiers carry no order id, so they are skipped
                    // here; deliver drops them too.
                    if(p == null || p.getAccountIdentifiers() == null){
                        continue;
                    }

                    // The order id travels in the profile identifier of the purchase's account
                    // identifiers; deliver and consumePurchase read it from the same place.
                    String orderId = p.getAccountIdentifiers().getObfuscatedProfileId();
                    PCAnalyse.getInstance().sendChargeTLog(getTlogData(orderId), -2, 0);
                }

                recoverOrder(purchase);
            }
        });
    }

    public static void login() {
        PGLog.d("overseasdk login begin...");
        GFApi.login(DALREMEX.getInstance().getActivity(), GFApi.LOGIN_TYPE_GOOGLE, new ILoginListener() {
            @Override
            public void onLoginSuccess(String json) {
                // Reads userId from the JSON returned by GFApi and also keeps the raw JSON as the
                // entity's extra.
                JSONObject jo = JSON.parseObject(json);
                LoginEntity entity = new LoginEntity();
                entity.setExtra(json);
                entity.setUserId(jo.getString("userId"));
                // In the bind flow the entity goes to bindthirdParty and the flag is cleared.
                // Otherwise it goes to thirdPartyLoginAuth, with the account type set only when
                // SdkVersion.gt reports a version above 1.8.9.
                if (mIsBind) {
                    PCUser.getInstance().bindthirdParty(entity);
                    mIsBind = false;
                } else {
                    if(SdkVersion.gt("1.8.9")) {
                        entity.setAccountType(GFApi.LOGIN_TYPE_GOOGLE);
                    }
                    PCUser.getInstance().thirdPartyLoginAuth(entity);
                }
            }

            @Override
            public void onLoginCancel() {
                // Cancel reports ret -2 and failure ret -1. Each goes to the bind route when
                // mIsBind is set and to the login route otherwise; only the login path also sends
                // a routerReport.
                if (mIsBind) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/papertotp", new BaseResult(-2, "bind cancel"));
                    mIsBind = false;
                } else {
                    if(SdkVersion.gt("1.8.9")){
                        PCAnalyse.getInstance().routerReport("Login", "fail", "cancel", GFApi.LOGIN_TYPE_GOOGLE, 4);
                    }
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", new BaseResult(-2, "cancel"));
                }
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                if (mIsBind) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/papertotp", new BaseResult(-1, errorMsg));
                    mIsBind = false;
                } else {
                    if(SdkVersion.gt("1.8.9")){
                        PCAnalyse.getInstance().routerReport("Login", "fail", errorMsg, GFApi.LOGIN_TYPE_GOOGLE, 4);
                    }
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", new BaseResult(-1, errorMsg));
                }
            }

            @Override
            public void onLoginStateChanged(String label) {
            }
        });
    }

    public static void logout() {
        // Passes no listener, so success with ret 0 is reported as soon as GFApi.logout returns,
        // with no failure path.
        GFApi.logout(DALREMEX.getInstance().getActivity(), null);
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/logout", new BaseResult(0, ""));
    }


    public static void bind() {
        // The flag must be set before login() starts, since the login callbacks read it to pick
        // the bind route.
        mIsBind = true;
        login();
    }

    public static void pay(ChargeEntity data){
        PGLog.d("支付参数:" + data.getPaydata().getRoleName() + " " +
                data.getPaydata().getMoney() + " " +
                data.getOrderInfo().getOrderId() + " " + data.getPaydata().getProductName() + " " +
                data.getPaydata().getProductDesc() +  " " +
                data.getPaydata().getExtDetail() + " " + data.getOrderInfo().getPayNotifyUrl() + " " + data.getOrderInfo().getSign());

        // 保存一份单据, 回调中用来打点
        mEntity = data;

        // Only the order id, channel product id and role id are forwarded to GFApi; the other pay
        // fields serve logging and telemetry.
        UPayParams params = new UPayParams();
        params.setOrderId(data.getOrderInfo().getOrderId());
        params.setProductId(data.getPaydata().getChannelProductId());
        params.setRoleId(data.getPaydata().getRoleId());

        GFApi.pay(DALREMEX.getInstance().getActivity(), params, new IPayListener() {
            @Override
            public void onPayResult(BillingResult billingResult, List<Purchase> list) {
                // Every billing result is first logged with telemetry code 1 and the raw response
                // code, before branching.
                PCAnalyse.getInstance().sendChargeTLog(mEntity, 1, billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // OK delivers each returned purchase to the server; the buy route is answered
                    // later by deliver, not here.
                    recoverOrder(list);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    PGLog.d("goods not consumed");
                    // An already owned item is reported as ret -1 with the response code as the
                    // message. checkUnconsume is the path that redelivers such purchases.
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy",new BaseResult(-1,String.valueOf(billingResult.getResponseCode())));
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    PGLog.d("user cancel");
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy",new BaseResult(-2,"user cancel"));
                } else {
                    // Any other code is both shown to the user in a short Toast with the debug
                    // message and returned as ret -1 carrying the code.
                    String msg = "pay fail. code: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage();
                    Toast.makeText(DALREMEX.getInstance().getActivity(), msg, Toast.LENGTH_SHORT).show();
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy",new BaseResult(-1,String.valueOf(billingResult.getResponseCode())));
                }
            }
        });
    }


    public static void queryProductInfo(ProductData data) {
        PGLog.d("消耗品列表: \n" + data.getItemSkus());
        // Item and subscription SKU lists are queried together. The result is sent as a
        // ProductQueryResult JSON string with ret 0, or as ret -1 carrying the response code.
        GFApi.queryProductInfo(data.getItemSkus(), data.getSubsSkus(), new IQueryProductInfoListener() {
            @Override
            public void onQueryProductInfoResult(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetail> product = new ArrayList<>();
                    for (ProductDetails detail : list) {
                        ProductDetail pd = new ProductDetail();
                        pd.setName(detail.getTitle());
                        pd.setDesc(detail.getDescription());
                        pd.setId(detail.getProductId());

                        // Only products with a one-time offer get a price and currency; others,
                        // such as subscriptions, are sent with name, description and id alone.
                        if (detail.getOneTimePurchaseOfferDetails() != null) {
                            // Micros are divided by 1,000,000: 6990000 becomes 6.99 and 5000000
                            // becomes 5.0.
                            double priceInDouble = (double) detail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000;

                            // Whole amounts drop the fraction (5.0 gives "5"); others are
                            // formatted with two decimals (6.99 gives "6.99").
                            if (priceInDouble == (int) priceInDouble) {
                                pd.setPrice(String.valueOf((int) priceInDouble));
                            } else {
                                pd.setPrice(String.format(Locale.CHINA, "%.2f", priceInDouble));
                            }

                            pd.setCurrency(detail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        }

                        product.add(pd);
                    }

                    ProductQueryResult prq = new ProductQueryResult();
                    prq.setRet(0);
                    prq.setData(product);
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/productinfo", JSON.toJSONString(prq));
                } else {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/productinfo", new BaseResult(-1, String.valueOf(billingResult.getResponseCode())));
                }
            }
        });
    }

    public static void recoverOrder(List<Purchase> list) {
        // A null or empty list is a no-op; each purchase starts deliver with attempt count 0.
        if(list==null||list.isEmpty())return;
        for(Purchase purchase : list){
            deliver(purchase,0);
        }
    }

    /**
     * 保存游客账号和密码
     * @param account 账号
     * @param pwd 密码
     * @param lastType 上一个的迁移类型
     */
    public static void migrateData(String account, String pwd, int lastType) {
        // Overwrites any stored guest account and password, then always answers the migratedata
        // route with ret 0.
        PCPrefer.setString(PCPrefer.GUEST_ACCOUNT,account);
        PCPrefer.setString(PCPrefer.GUEST_PWD,pwd);
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/migratedata",new BaseResult(0,""));
    }


    /**
     * Posts one purchase to the ChargeApi deliver endpoint and calls itself again after 3000 ms on
     * a server error or request failure, counting attempts in count.
     */
    private static void deliver(final Purchase purchase,  final int count) {
        PGLog.d("delivering  count = " + count);

        // Read on every attempt. With a retry limit of 3, attempts run with count 0, 1, 2 and 3,
        // and the call with count 4 reports failure, so the limit plus one requests are sent.
        int maxCount = DALREMEX.getInstance().getRetryTimes();

        // Without account identifiers there is no order id, so the purchase is dropped with no
        // callback.
        if (purchase == null || purchase.getAccountIdentifiers() == null) {
            PGLog.d("purchase data error");
            return;
        }

        final String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();

        // 超过重试次数, 发货失败
        if (count > maxCount) {
            // Failure goes to telemetry with codes 2 and -1 and to the buy route with ret -1. The
            // purchase stays unconsumed, so checkUnconsume can pick it up again.
            PCAnalyse.getInstance().sendChargeTLog(getTlogData(orderId), 2, -1);
            PGLog.d("发货失败");
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy",
                    new BaseResult(-1, "发货失败"));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("orderID", orderId);
        params.put("platform", DALREMEX.getInstance().getChannel());
        params.put("chargeType", PayHelper.getChargeType());

        List<String> stringList = purchase.getSkus();
        // Only the first SKU is sent; a purchase with an empty list sends an empty product id.
        params.put("productID", stringList.isEmpty() ? "" : stringList.get(0));

        // The signature and the original purchase JSON are packed into one JSON string under
        // extdetail.
        JSONObject json = new JSONObject();
        json.put("sign", purchase.getSignature());
        json.put("purchaseInfo", purchase.getOriginalJson());
        params.put("extdetail",json.toJSONString());

        SimpleRequestPoster.commit(RetrofitClient.create(ChargeApi.class).deliver(params), new Consumer<BaseSvrResult>() {
                    @Override
                    public void accept(BaseSvrResult baseSvrResult) throws Exception {
                        // Success answers the buy route with ret 0, consumes the purchase and logs
                        // telemetry codes 2 and 0.
                        if (baseSvrResult.isSuccess()) {
                            DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", new BaseResult(0, ""));

                            consumePurchase(purchase);

                            PCAnalyse.getInstance().sendChargeTLog(OVERSEASDK.getTlogData(orderId), 2, 0);
                        } else if (baseSvrResult.getRet() == 1303) {
                            // Server ret 1303 is handled like success: ret 0 with a message naming
                            // 1303, a consume, and telemetry codes 2 and 1303.
                            DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", new BaseResult(0, "success, 1303"));

                            consumePurchase(purchase); // 1303 也消耗

                            PCAnalyse.getInstance().sendChargeTLog(OVERSEASDK.getTlogData(orderId), 2, 1303);
                        } else {
                            // Any other server ret schedules the next attempt on a Handler bound
                            // to the Looper of the thread running this callback.
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deliver(purchase,count + 1);
                                }
                            }, 3000);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        PGLog.d("deliver failed = " + throwable.getMessage());
                        // 请求失败, 3秒后重试
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deliver(purchase,count + 1);
                            }
                        }, 3000);
                    }
                });
    }

    // 订单号与当前支付单据相同时用 mEntity, 否则构造只含订单号的单据
    private static ChargeEntity getTlogData(String orderId){
        ChargeEntity entity;
        // Matching the order id lets the pay request's full PayData reach telemetry. Unmatched
        // ids, such as older unconsumed purchases, get an entity with only the order id and an
        // empty PayData.
        if (mEntity != null && TextUtils.equals(orderId, mEntity.getOrderInfo().getOrderId())) {
            entity = mEntity;
        } else {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderId(orderId);
            entity = new ChargeEntity();
            entity.setOrderInfo(orderInfo);
            entity.setPaydata(new PayData());
        }
        return entity;
    }


    /**
     * Consumes a delivered purchase through GFApi. Only a successful consume reaches telemetry,
     * with code 4; a failure is only written to PGLog and leaves the purchase for checkUnconsume.
     */
    private static void consumePurchase(Purchase purchase) {
        if (purchase == null || purchase.getAccountIdentifiers() == null) {
            PGLog.d("purchase data error");
            return;
        }

        final String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        GFApi.consumeProduct(purchase, new IConsumeProductListener() {
            @Override
            public void onConsumeProductFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PCAnalyse.getInstance().sendChargeTLog(OVERSEASDK.getTlogData(orderId), 4, 0);
                    PGLog.d("消耗成功了:" + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                } else {
                    PGLog.d("消耗失败了:" + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                }
            }
        });
    }

}
