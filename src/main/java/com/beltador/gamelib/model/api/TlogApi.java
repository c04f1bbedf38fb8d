package com.beltador.gamelib.model.api;

import com.beltador.gamelib.model.bean.BaseSvrResult;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * TLog uploads. Every URL is absolute (DALREMEX.getTlogUrl()); the log goes as the raw request
 * body (text/plain; charset=UTF-8) and the server answers {"ret":0,"msg":"..."}.
 */
public interface TlogApi {

    @POST
    Observable<BaseSvrResult> post(@HeaderMap Map<String, String> headers, @Url String url, @Body String body);

    @POST
    Observable<BaseSvrResult> sendTlog(@Url String url, @Body String log);

    @POST
    Observable<BaseSvrResult> postTest(@HeaderMap Map<String, String> headers, @Url String url, @Body String body);

    @GET
    Observable<BaseSvrResult> sendTestTlog(@Url String url, @Query("log") String log, @Query("token") String token);
}
