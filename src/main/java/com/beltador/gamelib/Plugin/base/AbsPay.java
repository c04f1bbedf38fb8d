package com.beltador.gamelib.Plugin.base;

import com.beltador.compat.PayHelper;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.PayData;
import com.beltador.gamelib.model.bean.result.BaseResult;

/**
 * Base of the pay plugins (type 2). A plugin implements pay, queryProducts and isSupportMethod;
 * the remaining steps have defaults that keep PCPay's flow going.
 */
public abstract class AbsPay implements IPay {

    @Override
    public void payUI(PayData data) {
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", new BaseResult(-9, "not support"));
    }

    @Override
    public String getChargeType(PayData data) {
        return PayHelper.getChargeType();
    }

    /**
     * No channel parameters: answers at once with an empty string.
     */
    @Override
    public void getUnionChannelParams(PayData data, ICallbackWithStr callback) {
        callback.callback("");
    }

    /**
     * PCPay tells only the plugin when the order could not be created; the game hears it here.
     */
    @Override
    public void createOrderFailed(int ret, String msg) {
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/buy", new BaseResult(ret, msg));
    }

    /**
     * Nothing is left to finish: a purchase is consumed once the server has delivered it.
     */
    @Override
    public void orderComplete(String receipt) {
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/pay/ordercomplete", new BaseResult(0, ""));
    }
}
