package com.beltador.gamelib.Plugin.base;

import com.beltador.gamelib.model.bean.ChargeEntity;
import com.beltador.gamelib.model.bean.PayData;
import com.beltador.gamelib.model.bean.ProductData;

/**
 * Pay plugin (type 2), driven by PCPay.
 */
public interface IPay {
    void payUI(PayData data);

    /**
     * @return the charge type as digits; any other non-empty text is an error message
     */
    String getChargeType(PayData data);

    /**
     * Must call back: PCPay creates the order inside the callback.
     */
    void getUnionChannelParams(PayData data, ICallbackWithStr callback);

    void pay(ChargeEntity data);

    void createOrderFailed(int ret, String msg);

    void queryProducts(ProductData data);

    void orderComplete(String receipt);

    boolean isSupportMethod(String methodName);
}
