/*
 * Retrofit declarations for the security-account flow: send a verification code to an email or
 * phone, verify it, bind that address as the security account, read it back and reset the
 * password. Each method sends its whole map as form-encoded POST fields and returns a cold
 * Flowable that makes the request only when subscribed. The paths have no leading slash, so they
 * resolve against the Retrofit base URL.
 */
package com.beltador.gamelib.model.api;

import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.model.bean.SafeAccountInfoResult;

import java.util.Map;

import io.reactivex.Flowable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Security (safe) account requests. Each map holds the account as "email" or "phone" and an
 * optional "country"; PCUser builds them.
 */
public interface SafeAccountApi {

    @FormUrlEncoded
    @POST("v1/security/code/email")
    Flowable<BaseSvrResult> sendMailCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/security/code/phone")
    Flowable<BaseSvrResult> sendPhoneCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/security/code/verify/email")
    Flowable<BaseSvrResult> checkMailCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/security/code/verify/phone")
    Flowable<BaseSvrResult> checkPhoneCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/security/bind")
    Flowable<BaseSvrResult> bindSafeAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/security/bind/current")
    Flowable<BaseSvrResult> bindSafeAccountByCurrent(@FieldMap Map<String, String> params);

    /**
     * Answers a SafeAccountInfoResult rather than the bare envelope, so the bound account can be
     * read from it.
     */
    @FormUrlEncoded
    @POST("v1/security/get")
    Flowable<SafeAccountInfoResult> getSafeAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/security/resetpass")
    Flowable<BaseSvrResult> resetPass(@FieldMap Map<String, String> params);
}
