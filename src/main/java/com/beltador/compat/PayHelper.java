package com.beltador.compat;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.ResUtils;

/**
 * Pay settings shared by the channel plugins.
 */
public class PayHelper {
    /**
     * Charge type of the channel's store, sent with orders and deliveries: config key
     * U8_CHARGE_TYPE of u8_developer_config.properties, else the channel id.
     */
    public static String getChargeType() {
        return ResUtils.getStringConfig(DALREMEX.getInstance().getApplication(), "U8_CHARGE_TYPE", DALREMEX.getInstance().getChannel());
    }
}
