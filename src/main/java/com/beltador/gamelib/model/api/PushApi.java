package com.beltador.gamelib.model.api;

import com.beltador.gamelib.model.bean.BaseSvrResult;

import java.util.Map;

import io.reactivex.Flowable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PushApi {

    /**
     * Binds the push device id (nid, token, channel, deviceid, os) to the account.
     */
    @FormUrlEncoded
    @POST("v1/push/bind")
    Flowable<BaseSvrResult> bindDeviceId(@FieldMap Map<String, String> params);
}
