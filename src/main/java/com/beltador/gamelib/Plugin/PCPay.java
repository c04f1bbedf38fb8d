package com.beltador.gamelib.Plugin;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.eki_library.model.networkTool.SimpleRequestPoster;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.base.ICallbackWithStr;
import com.beltador.gamelib.Plugin.base.IPay;
import com.beltador.gamelib.model.api.ChargeApi;
import com.beltador.gamelib.model.bean.ChargeEntity;
import com.beltador.gamelib.model.bean.ChargeResult;
import com.beltador.gamelib.model.bean.GetOrderResult;
import com.beltador.gamelib.model.bean.OrderStatus;
import com.beltador.gamelib.model.bean.PayData;
import com.beltador.gamelib.model.bean.ProductData;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.model.helper.ChargeHelper;

import io.reactivex.functions.Consumer;

public class PCPay implements PluginHolder {

    /**
     * Filled only by init; it stays null until then, and only the checkNotNull-guarded methods
     * tolerate that.
     */
    private IPay mPay;
    private static PCPay mInstance;

    private boolean checkNotNull() {
        if (mPay == null) {
            PGLog.d("pay plugin is null");
        }
        return mPay != null;
    }

    public static PCPay getInstance() {
        if (mInstance == null) {
            mInstance = new PCPay();
        }
        return mInstance;
    }

    @Override
    public void init() {
        mPay = (IPay) PluginFactory.getInstance().getPlugin(2);
    }

    public void pay(final PayData data, boolean usePayUI) {
        if (PCUser.getInstance().getAuth() == null) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", new BaseResult(-1, "not login"));
            return;
        }
        // Guests are refused with ret -11 when the server config exists and disallows guest
        // charges (getGuestCharge 0), or when no config is loaded and the build is not oversea;
        // for example a guest with no config on an oversea build passes through to the check.
        if (PCUser.getInstance().getAuth().getIsguest() == 1 && ((DALREMEX.getInstance().getServerConfig() != null && DALREMEX.getInstance().getServerConfig().getGuestCharge() == 0) || (DALREMEX.getInstance().getServerConfig() == null && !DALREMEX.getInstance().getOversea()))) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", new BaseResult(-11, "No recharge for guest account"));
            return;
        }

        // isReal is derived from age: age 0 sends 0, any other age such as 16 sends 1, alongside
        // the assembled region and the data's currency.
        SimpleRequestPoster.commit(RetrofitClient.create(ChargeApi.class).checkCharge(
                        ChargeHelper.getCheckParams(data.getZoneId(), data.getRoleId(), data.getAge() == 0 ? 0 : 1, data.getAge(), data.getPrice(), DALREMEX.getInstance().getAssembledRegion(), data.getCurrency())),
                        new Consumer<ChargeResult>() {
                            @Override
                            public void accept(ChargeResult chargeResult) throws Exception {
                                // A charge may proceed only if the server accepted the check and
                                // reported limit 0; official builds then open the plugin's pay UI
                                // when the data asks for pay method 1 or the caller set usePayUI,
                                // otherwise the order is created directly.
                                if (chargeResult.isSuccess() && chargeResult.getLimit() == 0) {
                                    if ((data.getPayMethod() == 1 || usePayUI) && DALREMEX.getInstance().isOfficial()) {
                                        mPay.payUI(data);
                                    } else {
                                        createOrder(data);
                                    }
                                } else {
                                    // A successful reply with a nonzero limit is rewritten to ret
                                    // -10 so Unity can tell a limit refusal from a server error,
                                    // which keeps its own ret and message.
                                    if (chargeResult.isSuccess()) {
                                        chargeResult.setRet(-10);
                                        chargeResult.setMsg("Recharge exceeds the limit");
                                    }
                                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", JSON.toJSONString(chargeResult));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network or parse failures reach Unity as ret -1 carrying the
                                // exception message.
                                BaseResult baseResult = new BaseResult();
                                baseResult.setRet(-1);
                                baseResult.setMsg(throwable.getMessage());
                                DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", baseResult);
                            }
                        }
                );
    }

    /**
     * Official pay methods 7 and 4 use fixed charge types "98" and "100" and skip the plugin's
     * channel params; every other case asks the plugin for a charge type.
     */
    public void createOrder(final PayData data) {
        if (data.getPayMethod() == 7 && DALREMEX.getInstance().isOfficial()) {
            createOrder(data, "98");
            return;
        }
        if (data.getPayMethod() == 4 && DALREMEX.getInstance().isOfficial()) {
            createOrder(data, "100");
            return;
        }
        String chargeType = mPay.getChargeType(data);
        // A digit-only charge type such as "12" goes on to fetch channel params; an empty one is
        // only logged and Unity gets no reply; any other text, like an error string from the
        // plugin, is sent to Unity as the message with ret -1.
        if (TextUtils.isEmpty(chargeType) || TextUtils.isDigitsOnly(chargeType)) {
            if (!TextUtils.isEmpty(chargeType)) {
                createOrderAfterChannelParams(data, chargeType);
            } else {
                PGLog.e("chargeType is null");
            }
        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", new BaseResult(-1, chargeType));
            PGLog.d("create order failed");
        }
    }

    /**
     * Creates the order with no channel params.
     */
    public void createOrder(final PayData data, final String chargeType) {
        createOrder(data, chargeType, null);
    }

    /**
     * Asynchronous: the order request is only sent once the plugin returns its channel params
     * through the callback, which createOrder(data, chargeType, params) then receives.
     */
    public void createOrderAfterChannelParams(final PayData data, final String chargeType) {
        mPay.getUnionChannelParams(data, new ICallbackWithStr() {
            @Override
            public void callback(String params) {
                createOrder(data, chargeType, params);
            }
        });
    }

    public void createOrder(PayData data, String chargeType, String channelParams) {
        // The entity gathers pay data, the channel from DALREMEX, charge type and channel params;
        // ChargeHelper turns it into the order request, and on success it also carries the order
        // info to analytics and the plugin.
        final ChargeEntity chargeObj = new ChargeEntity();
        chargeObj.setPaydata(data);
        chargeObj.setPlatform(DALREMEX.getInstance().getChannel());
        chargeObj.setChargeType(chargeType);
        chargeObj.setChannelParams(channelParams);

        SimpleRequestPoster
                .commit(RetrofitClient.create(ChargeApi.class).getOrder(ChargeHelper.getOrderParams(chargeObj)),
                        new Consumer<GetOrderResult>() {
                            @Override
                            public void accept(GetOrderResult result) throws Exception {
                                // For official methods 4 and 7 the result goes to Unity, not to
                                // the plugin, as JSON with ret, orderId and qrCode. An empty
                                // qr_code (or orderExtra) turns ret into -1 even when the order
                                // itself succeeded.
                                if (DALREMEX.getInstance().isOfficial() && (data.getPayMethod() == 4 || data.getPayMethod() == 7)) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("ret", result.getRet());
                                    if (result.isSuccess()) {
                                        chargeObj.setOrderInfo(result.getOrderinfo());
                                        jsonObject.put("orderId", result.getOrderinfo().getOrderId());
                                        JSONObject orderExtra = JSON.parseObject(result.getOrderinfo().getOrderExtra());
                                        String qrCode = orderExtra == null ? null : orderExtra.getString("qr_code");
                                        if (TextUtils.isEmpty(qrCode)) {
                                            jsonObject.put("ret", -1);
                                            jsonObject.put("msg", "qrcode is null");
                                        } else {
                                            jsonObject.put("qrCode", qrCode);
                                        }
                                    } else {
                                        jsonObject.put("msg", result.getMsg());
                                    }

                                    // Analytics records the server's ret, so an order that
                                    // succeeded but had no qr code logs 0 here while Unity
                                    // receives -1.
                                    PCAnalyse.getInstance().sendChargeTLog(chargeObj, 0, result.getRet());
                                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", jsonObject.toJSONString());
                                    return;
                                }

                                // Non-QR path: a success stores the order info, logs op type 0
                                // with result 0 and lets the plugin complete payment; a failure is
                                // passed to the plugin's createOrderFailed and logged with the
                                // server ret, with no direct Unity callback.
                                if (result.isSuccess()) {
                                    chargeObj.setOrderInfo(result.getOrderinfo());
                                    PCAnalyse.getInstance().sendChargeTLog(chargeObj, 0, 0);
                                    mPay.pay(chargeObj);
                                } else {
                                    mPay.createOrderFailed(result.getRet(), result.getMsg());
                                    PCAnalyse.getInstance().sendChargeTLog(chargeObj, 0, result.getRet());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Request failures skip analytics and the plugin and go only to
                                // Unity as ret -1.
                                PGLog.w(throwable);
                                DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", new BaseResult(-1, throwable.getMessage()));
                            }
                        });
    }

    public void queryProducts(ProductData productData) {
        if (checkNotNull()) {
            mPay.queryProducts(productData);
        }
    }

    public void orderComplete(String receipt) {
        if (checkNotNull()) {
            mPay.orderComplete(receipt);
        }
    }

    /**
     * Reports false when no pay plugin is loaded, so callers cannot tell an absent plugin from an
     * unsupported method.
     */
    public boolean isSupport(String payMethod) {
        if (checkNotNull()) {
            return mPay.isSupportMethod(payMethod);
        }
        return false;
    }

    /**
     * 请求后台是否能进行充值
     *
     * @param zoneid
     * @param roleid
     * @param isReal  1实名 0非实名
     * @param age     实名散户的年龄
     * @param amount  支付的金额
     * @param channel 未使用
     */
    @Deprecated
    public void checkCharge(String zoneid, final String roleid, int isReal, final int age, int amount, String channel) {
        // 建议使用重载函数 checkCharge(zoneid, roleid, isReal, age, amount, currency)
        checkCharge(zoneid, roleid, isReal, age, String.valueOf(amount), null);
    }

    /**
     * 请求后台是否能进行充值
     *
     * @param zoneid   区服
     * @param roleid   角色id
     * @param isReal   1实名 0非实名
     * @param age      实名散户的年龄
     * @param amount   支付的金额
     * @param currency 支付的货币类型
     */
    public void checkCharge(String zoneid, final String roleid, int isReal, final int age, String amount, String currency) {
        // Unlike pay, the reply is not interpreted here: the whole ChargeResult, limit included,
        // is serialised to JSON for the youth checkcharge route, and failures become ret -1 with
        // the exception message.
        SimpleRequestPoster.commit(
                RetrofitClient.create(ChargeApi.class).checkCharge(
                        ChargeHelper.getCheckParams(zoneid, roleid, isReal, age, amount, DALREMEX.getInstance().getAssembledRegion(), currency)),
                new Consumer<ChargeResult>() {
                    @Override
                    public void accept(ChargeResult chargeResult) {
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/youth/checkcharge", JSON.toJSONString(chargeResult));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setRet(-1);
                        baseResult.setMsg(throwable.getMessage());
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/youth/checkcharge", baseResult);
                    }
                }
        );
    }

    /**
     * 通知后台充值结果
     *
     * @param roleid   角色id
     * @param zoneid   区服
     * @param isReal   1实名 0非实名
     * @param age      实名散户的年龄
     * @param amount   支付的金额
     * @param currency 支付的货币类型
     */
    public void reportCharge(String roleid, String zoneid, int isReal, int age, int amount, String currency) {
        // Tells the server about a finished charge using the same isReal and age fields as the
        // check; the reply goes unchanged to the youth reportcharge route.
        SimpleRequestPoster.commit(
                RetrofitClient.create(ChargeApi.class).reportCharge(
                        ChargeHelper.getReportParams(roleid, zoneid, isReal, age, amount, currency)),
                new Consumer<ChargeResult>() {
                    @Override
                    public void accept(ChargeResult chargeResult) {
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/youth/reportcharge", JSON.toJSONString(chargeResult));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setRet(-1);
                        baseResult.setMsg(throwable.getMessage());
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/youth/reportcharge", baseResult);
                    }
                }
        );
    }

    /**
     * Queries the order status with the current user's nid and token from PCUser; the OrderStatus
     * reply is serialised as JSON for the tradeStatus route.
     */
    public void tradeQuery(String orderId) {
        SimpleRequestPoster.commit(
                RetrofitClient.create(ChargeApi.class).getTradeStatus(orderId, PCUser.getInstance().getNid(), PCUser.getInstance().getToken()),
                new Consumer<OrderStatus>() {
                    @Override
                    public void accept(OrderStatus data) throws Exception {
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/tradeStatus", JSON.toJSONString(data));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/tradeStatus", new BaseResult(-1, throwable.getMessage()));
                    }
                });
    }
}
