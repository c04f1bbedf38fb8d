/*
 * Turns charge data into the string maps sent as ChargeApi form fields. Each builder starts from
 * account(), which puts the logged-in nid and token, then adds its own keys through
 * UserHelper.put, which skips null values. Numeric arguments are converted with String.valueOf, so
 * they are always present. Each call returns a new HashMap, so key order is not kept and callers
 * may add to the map.
 */
package com.beltador.gamelib.model.helper;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.model.bean.ChargeEntity;
import com.beltador.gamelib.model.bean.PayData;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the form parameters of the ChargeApi requests for the logged-in account. A null value is
 * left out.
 */
public class ChargeHelper {

    /**
     * @param isReal 1 when the player's age is known (real-name), else 0
     * @param amount the price of the purchase
     * @param region the assembled region
     */
    public static Map<String, String> getCheckParams(String zoneId, String roleId, int isReal, int age, String amount, String region, String currency) {
        Map<String, String> params = account();
        UserHelper.put(params, "zoneid", zoneId);
        UserHelper.put(params, "roleid", roleId);
        // isreal and age are always sent, so an unknown age goes out as "0" rather than being left
        // out.
        params.put("isreal", String.valueOf(isReal));
        params.put("age", String.valueOf(age));
        UserHelper.put(params, "amount", amount);
        UserHelper.put(params, "region", region);
        UserHelper.put(params, "currency", currency);
        return params;
    }

    public static Map<String, String> getOrderParams(ChargeEntity entity) {
        Map<String, String> params = account();
        PayData data = entity.getPaydata();
        UserHelper.put(params, "platform", entity.getPlatform());
        UserHelper.put(params, "chargetype", entity.getChargeType());
        UserHelper.put(params, "channelparams", entity.getChannelParams());
        // The region is read from DALREMEX's assembled region when the map is built, not taken
        // from the entity or the pay data.
        UserHelper.put(params, "region", DALREMEX.getInstance().getAssembledRegion());
        UserHelper.put(params, "zoneid", data.getZoneId());
        UserHelper.put(params, "roleid", data.getRoleId());
        UserHelper.put(params, "rolename", data.getRoleName());
        UserHelper.put(params, "productid", data.getChannelProductId());
        UserHelper.put(params, "productname", data.getProductName());
        UserHelper.put(params, "productdesc", data.getProductDesc());
        UserHelper.put(params, "price", data.getPrice());
        UserHelper.put(params, "money", data.getMoney());
        UserHelper.put(params, "currency", data.getCurrency());
        UserHelper.put(params, "extdetail", data.getExtDetail());
        // paymethod is the only order field always sent; an unset pay method gives paymethod=0.
        params.put("paymethod", String.valueOf(data.getPayMethod()));
        return params;
    }

    /**
     * Same order as PCPay.reportCharge: role first, then zone.
     */
    public static Map<String, String> getReportParams(String roleId, String zoneId, int isReal, int age, int amount, String currency) {
        Map<String, String> params = account();
        UserHelper.put(params, "roleid", roleId);
        UserHelper.put(params, "zoneid", zoneId);
        params.put("isreal", String.valueOf(isReal));
        params.put("age", String.valueOf(age));
        // Here amount is an int, so it is always sent, unlike the string amount of getCheckParams,
        // which is left out when null.
        params.put("amount", String.valueOf(amount));
        UserHelper.put(params, "currency", currency);
        return params;
    }

    /**
     * When nid or token is null, that key is simply absent from the map.
     */
    private static Map<String, String> account() {
        Map<String, String> params = new HashMap<>();
        UserHelper.put(params, "nid", PCUser.getInstance().getNid());
        UserHelper.put(params, "token", PCUser.getInstance().getToken());
        return params;
    }
}
