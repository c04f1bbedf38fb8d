package com.beltador.gamelib.utils.logcat;

import java.util.Map;

import io.reactivex.Flowable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * Multipart upload of today's SDK log file with the device and app fields (LogcatUtils.uploadLog).
 */
public interface LogUploadApi {

    @Multipart
    @POST
    Flowable<LogResult> upload(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part logFile);
}
