/*
 * Retrofit declarations of the account endpoints: guest accounts; password, phone-code and
 * third-party logins; registration; email, phone and third-party binds; verification codes;
 * password resets; real-name info; token checks; takeover codes; and the risk and captcha checks.
 * Most methods return a cold Flowable of a typed result. riskInfo2 instead returns a Call for
 * synchronous execution, and captchaInit returns the raw String. Calls tied to a session pass nid
 * and token as fields. Calls taking a map send its entries as form fields unchanged.
 */
package com.beltador.gamelib.model.api;

import com.beltador.gamelib.model.bean.AccountDetectResult;
import com.beltador.gamelib.model.bean.AuthLoginResult;
import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.model.bean.BindInfoResult;
import com.beltador.gamelib.model.bean.GuestBindResult;
import com.beltador.gamelib.model.bean.GuestCheckResult;
import com.beltador.gamelib.model.bean.GuestResult;
import com.beltador.gamelib.model.bean.RegisterResult;
import com.beltador.gamelib.model.bean.TakeOverCodeResult;
import com.beltador.gamelib.model.bean.result.BindResult;
import com.beltador.gamelib.model.bean.result.QueryRNResult;
import com.beltador.gamelib.model.bean.result.RefreshTokenResult;
import com.beltador.gamelib.model.bean.result.RiskResult;
import com.beltador.gamelib.model.bean.result.TakeOverCodeUseResult;

import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Account requests, relative to the apiUrl given to game init. Every answer is JSON {ret, msg, ...};
 * ret 0 is success.
 */
public interface UserApi {

    /**
     * Takes only nid, with no token, and answers the phone and email bound to it.
     */
    @FormUrlEncoded
    @POST("v1/user/bindinfo")
    Flowable<BindInfoResult> getBindInfo(@Field("nid") String nid);

    /**
     * Old bind of the guest (account, password) to an email account (email, emailpwd).
     */
    @FormUrlEncoded
    @POST("v1/user/bind/guesttoemail")
    Flowable<BaseSvrResult> guestBindEmail(@Field("account") String guestAccount, @Field("password") String guestPassword,
                                           @Field("email") String email, @Field("emailpwd") String emailPassword);

    /**
     * Binds the logged-in guest to an email; params from UserHelper.getGuestBindParams.
     */
    @FormUrlEncoded
    @POST("v1/user/bind/email")
    Flowable<BindResult> guestBindEmail(@FieldMap Map<String, String> params);

    /**
     * Identifies the account by nid and token, where the old guest bind uses account and password,
     * and sends the new email together with its password.
     */
    @FormUrlEncoded
    @POST("v1/user/bind/tptoemail")
    Flowable<BaseSvrResult> thirdPartyBindEmail(@Field("nid") String nid, @Field("token") String token,
                                                @Field("email") String email, @Field("password") String password);

    /**
     * Sends a code to any given phone without a session; sendCodeById instead targets the
     * logged-in account's own phone.
     */
    @FormUrlEncoded
    @POST("v1/user/code/phone")
    Flowable<BaseSvrResult> sendPhoneCode(@Field("phone") String phone);

    /**
     * The guest account tied to this device, created on first request.
     */
    @FormUrlEncoded
    @POST("v1/user/guest")
    Flowable<GuestResult> getGuestAccount(@Field("device") String device);

    /**
     * A new guest account that is not tied to the device.
     */
    @FormUrlEncoded
    @POST("v1/user/guest/unbind")
    Flowable<GuestResult> getUnbindGuestAccount(@Field("device") String device);

    /**
     * ret 1009 (no such guest) and 1020 (guest taken over) make the SDK drop its stored guest.
     */
    @FormUrlEncoded
    @POST("v1/user/guest/login")
    Flowable<AuthLoginResult> guestLogin(@Field("account") String account, @Field("password") String password);

    /**
     * Map-based like guestBindEmail(Map), and it also answers a BindResult rather than the bare
     * envelope.
     */
    @FormUrlEncoded
    @POST("v1/user/bind/phone")
    Flowable<BindResult> guestBindPhone(@FieldMap Map<String, String> params);

    /**
     * Phone and email registration share the RegisterResult answer and take all fields as a map,
     * so a new field needs no signature change.
     */
    @FormUrlEncoded
    @POST("v1/user/register/phone")
    Flowable<RegisterResult> registerPhoneAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/user/register/email")
    Flowable<RegisterResult> registerEmailAccount(@FieldMap Map<String, String> params);

    /**
     * Third-party login; params from UserHelper.getAuthParams.
     */
    @FormUrlEncoded
    @POST("v1/user/tplogin")
    Flowable<AuthLoginResult> authLogin(@FieldMap Map<String, String> params);

    /**
     * Binds a third party to an account; the answer is the bare envelope, so success here means
     * only ret 0.
     */
    @FormUrlEncoded
    @POST("v1/user/bind/tp")
    Flowable<BaseSvrResult> bindThirdParty(@FieldMap Map<String, String> params);

    /**
     * Real-name details for the third-party case, sent as a map; the plain endpoint is
     * addRealInfo.
     */
    @FormUrlEncoded
    @POST("v1/user/realname/tp")
    Flowable<BaseSvrResult> addRealInfo3rd(@FieldMap Map<String, String> params);

    /**
     * Password login. The path is the one SmodleInterceptor risk-checks.
     */
    @FormUrlEncoded
    @POST("v1/login")
    Flowable<AuthLoginResult> accountLogin(@Field("account") String account, @Field("password") String password);

    /**
     * Logs in with a phone code, registering the phone on first use (isnew 1).
     */
    @FormUrlEncoded
    @POST("v1/user/phonelogin")
    Flowable<AuthLoginResult> phoneRegLogin(@Field("phone") String phone, @Field("code") String code);

    /**
     * The answer's exist field is 1 when the account is registered; no session fields are sent.
     */
    @FormUrlEncoded
    @POST("v1/user/exists")
    Flowable<AccountDetectResult> detectAccount(@Field("account") String account);

    /**
     * Phone and email resets send the new password together with the code, without nid or token.
     */
    @FormUrlEncoded
    @POST("v1/user/resetpass/phone")
    Flowable<BaseSvrResult> resetPhonePassword(@Field("phone") String phone, @Field("password") String password, @Field("code") String code);

    @FormUrlEncoded
    @POST("v1/user/resetpass/email")
    Flowable<BaseSvrResult> resetEmailPassword(@Field("email") String email, @Field("password") String password, @Field("code") String code);

    /**
     * Email counterpart of sendPhoneCode: the code goes to the given address, not to the logged-in
     * account.
     */
    @FormUrlEncoded
    @POST("v1/user/code/email")
    Flowable<BaseSvrResult> sendEmailCode(@Field("email") String email);

    /**
     * Code to the logged-in account's own phone (type 1) or email (type 2).
     */
    @FormUrlEncoded
    @POST("v1/user/code/byid")
    Flowable<BaseSvrResult> sendCodeById(@Field("nid") String nid, @Field("token") String token, @Field("type") int type);

    /**
     * type means the same as in sendCodeById; nid and token pick the account whose password is
     * reset.
     */
    @FormUrlEncoded
    @POST("v1/user/resetpass/byid")
    Flowable<BaseSvrResult> resetPassById(@Field("nid") String nid, @Field("token") String token, @Field("type") int type,
                                          @Field("password") String password, @Field("code") String code);

    /**
     * Real-name details as a map, answered with the bare envelope; the query side is getRealInfo.
     */
    @FormUrlEncoded
    @POST("v1/user/realname")
    Flowable<BaseSvrResult> addRealInfo(@FieldMap Map<String, String> params);

    /**
     * Checks a code for the logged-in account's phone or email, with type as in sendCodeById.
     */
    @FormUrlEncoded
    @POST("v1/user/code/verify/byid")
    Flowable<BaseSvrResult> verifyCodeById(@Field("nid") String nid, @Field("token") String token, @Field("type") int type, @Field("code") String code);

    /**
     * The email and phone code checks send only the address and the code, with no session fields.
     */
    @FormUrlEncoded
    @POST("v1/user/code/verify/email")
    Flowable<BaseSvrResult> checkEmailCode(@Field("email") String email, @Field("code") String code);

    @FormUrlEncoded
    @POST("v1/user/code/verify/phone")
    Flowable<BaseSvrResult> checkPhoneCode(@Field("phone") String phone, @Field("code") String code);

    /**
     * Checks a session token against its nid; the answer carries only ret and msg.
     */
    @FormUrlEncoded
    @POST("v1/user/token/verify")
    Flowable<BaseSvrResult> verifyToken(@Field("nid") String nid, @Field("token") String token);

    /**
     * Takes only the refresh token, the refresh_token field that logins answer, and returns a
     * RefreshTokenResult.
     */
    @FormUrlEncoded
    @POST("v1/user/token/refresh")
    Flowable<RefreshTokenResult> refreshToken(@Field("refresh_token") String refreshToken);

    /**
     * Reads the real-name state of the nid and token session as a QueryRNResult.
     */
    @FormUrlEncoded
    @POST("v1/user/realname/info")
    Flowable<QueryRNResult> getRealInfo(@Field("nid") String nid, @Field("token") String token);

    /**
     * Creating a takeover code needs the session plus a password; getTakeOverCode reads the code
     * with the session alone.
     */
    @FormUrlEncoded
    @POST("v1/user/takeover/create")
    Flowable<TakeOverCodeResult> createTakeoverCode(@Field("nid") String nid, @Field("token") String token, @Field("password") String password);

    @FormUrlEncoded
    @POST("v1/user/takeover/index")
    Flowable<TakeOverCodeResult> getTakeOverCode(@Field("nid") String nid, @Field("token") String token);

    /**
     * Sends only the code and the password, with no nid or token.
     */
    @FormUrlEncoded
    @POST("v1/user/takeover/use")
    Flowable<TakeOverCodeUseResult> useTakeoverCode(@Field("code") String code, @Field("password") String password);

    /**
     * Guest third-party bind and unbind take map fields and answer a GuestBindResult, which may
     * carry the guest account name.
     */
    @FormUrlEncoded
    @POST("v1/user/guest/bindtp")
    Flowable<GuestBindResult> guestBindTp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/user/guest/unbindtp")
    Flowable<GuestBindResult> guestUnbindTp(@FieldMap Map<String, String> params);

    /**
     * Answers isguest (1 for a guest) for the nid and token session.
     */
    @FormUrlEncoded
    @POST("v1/user/isguest")
    Flowable<GuestCheckResult> checkGuest(@Field("nid") String nid, @Field("token") String token);

    /**
     * Risk check before a login; a plain Call because SmodleInterceptor runs it synchronously.
     */
    @FormUrlEncoded
    @POST("v1/risk/info")
    Call<RiskResult> riskInfo2(@Field("type") int type, @Field("risktoken") String riskToken, @Field("account") String account,
                               @Field("phone") String phone, @Field("extra") String extra);

    /**
     * The raw answer text; JiYanObservable parses it itself.
     */
    @FormUrlEncoded
    @POST("v1/risk/captcha/init")
    Observable<String> captchaInit(@Field("channel") String channel, @Field("nid") String nid, @Field("account") String account,
                                   @Field("phone") String phone, @Field("extra") String extra, @Field("handle") int handle);

    /**
     * params is the captcha SDK's result, sent field by field.
     */
    @FormUrlEncoded
    @POST("v1/risk/captcha/verify")
    Observable<BaseSvrResult> captchaVerify(@Field("channel") String channel, @Field("nid") String nid, @Field("account") String account,
                                            @Field("phone") String phone, @FieldMap Map<String, String> params, @Field("handle") int handle);
}
