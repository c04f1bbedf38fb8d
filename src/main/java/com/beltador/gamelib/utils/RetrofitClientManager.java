/*
 * Builds one OkHttpClient with 15-second connect, read and write timeouts and two interceptors,
 * then hands it to RetrofitClient. The flag is a process-wide switch that other code reads through
 * isRecordRequestLog.
 */
package com.beltador.gamelib.utils;

import android.app.Application;

import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.network.interceptor.SignInterceptor;
import com.beltador.gamelib.network.interceptor.SmodleInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Gives RetrofitClient the SDK's OkHttp client: every request is signed (SignInterceptor) and
 * risk-checked (SmodleInterceptor); SignInterceptor logs the answers while request logging is on.
 */
public class RetrofitClientManager {
    /**
     * Volatile, so a change made on one thread is seen by network threads without locking.
     */
    private static volatile boolean recordRequestLog;

    public static void setupRetrofitClient(Application application) {
        // Application interceptors run in the order added, so SignInterceptor handles each request
        // before SmodleInterceptor does.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new SmodleInterceptor())
                .build();
        RetrofitClient.setOkHttpClient(client);
    }

    public static void setRecordRequestLog(boolean record) {
        recordRequestLog = record;
    }

    public static boolean isRecordRequestLog() {
        return recordRequestLog;
    }
}
