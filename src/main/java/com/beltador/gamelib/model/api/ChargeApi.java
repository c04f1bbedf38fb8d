package com.beltador.gamelib.model.api;

import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.model.bean.ChargeResult;
import com.beltador.gamelib.model.bean.GetOrderResult;
import com.beltador.gamelib.model.bean.OrderStatus;

import java.util.Map;

import io.reactivex.Flowable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Pay requests, relative to the apiUrl. Parameter maps come from ChargeHelper.
 */
public interface ChargeApi {

    /**
     * Whether the player may charge this amount; limit 0 means allowed.
     */
    @FormUrlEncoded
    @POST("v1/pay/check")
    Flowable<ChargeResult> checkCharge(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/pay/order")
    Flowable<GetOrderResult> getOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/pay/report")
    Flowable<ChargeResult> reportCharge(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/pay/status")
    Flowable<OrderStatus> getTradeStatus(@Field("orderid") String orderId, @Field("nid") String nid, @Field("token") String token);

    /**
     * Delivers a store purchase (orderID, platform, chargeType, productID, extdetail); ret 1303
     * means the order was already delivered.
     */
    @FormUrlEncoded
    @POST("v1/pay/deliver")
    Flowable<BaseSvrResult> deliver(@FieldMap Map<String, String> params);
}
