/*
 * Payment plugin that passes charges and product queries straight to OVERSEASDK and reports every
 * method name as supported.
 */
package com.beltador.pcsdktp;

import com.beltador.gamelib.Plugin.base.AbsPay;
import com.beltador.gamelib.model.bean.ChargeEntity;
import com.beltador.gamelib.model.bean.ProductData;

public class OVERSEAPay extends AbsPay {
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public void pay(ChargeEntity data) {
        OVERSEASDK.pay(data);
    }

    @Override
    public void queryProducts(ProductData data) {
        OVERSEASDK.queryProductInfo(data);
    }
}
