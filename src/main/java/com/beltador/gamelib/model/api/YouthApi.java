package com.beltador.gamelib.model.api;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.model.bean.result.YouthResult;

import io.reactivex.Flowable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Anti-addiction requests. Both answer the youth state of the account (the YouthResult fields).
 */
public interface YouthApi {

    /**
     * The answer is passed to the game as it came, so it is kept as a plain JSON object.
     */
    @FormUrlEncoded
    @POST("v1/youth/checklogin")
    Flowable<JSONObject> checkLoginRaw(@Field("nid") String nid, @Field("token") String token, @Field("areaid") String assembledRegion,
                                       @Field("deviceid") String androidId, @Field("region") String region);

    /**
     * duration is the online time counted since the last report (see OnlineReportTask); logout is 1 when the
     * report is sent because the player is logging out.
     */
    @FormUrlEncoded
    @POST("v1/youth/online")
    Flowable<YouthResult> reportOnlineDuration(@Field("nid") String nid, @Field("token") String token, @Field("areaid") String assembledRegion,
                                               @Field("zoneid") String zoneId, @Field("roleid") String roleId, @Field("online") long duration,
                                               @Field("deviceid") String androidId, @Field("logout") int logout, @Field("region") String region);
}
