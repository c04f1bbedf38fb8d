package com.beltador.eki_library.model.networkTool;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The SDK's Retrofit: services under the game's apiUrl (RetrofitClient.init), RxJava2 return
 * types, String bodies as they are and every other type through fastjson.
 */
public class RetrofitClient {
    /**
     * Used until init gives the game's apiUrl; only services with an absolute @Url work then.
     */
    private static final String UNSET_BASE_URL = "http://localhost/";

    private static volatile String sBaseUrl;
    private static volatile OkHttpClient sClient;
    private static volatile Retrofit sRetrofit;

    public static synchronized void init(String baseUrl) {
        sBaseUrl = baseUrl;
        sRetrofit = build();
    }

    /**
     * The OkHttp client of every service (RetrofitClientManager installs the SDK's).
     */
    public static synchronized void setOkHttpClient(OkHttpClient client) {
        sClient = client;
        sRetrofit = null;
    }

    public static <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    public static String baseUrl() {
        return sBaseUrl;
    }

    private static synchronized Retrofit retrofit() {
        if (sRetrofit == null) sRetrofit = build();
        return sRetrofit;
    }

    private static Retrofit build() {
        OkHttpClient client = sClient != null ? sClient : new OkHttpClient();
        return new Retrofit.Builder()
                .baseUrl(sBaseUrl == null ? UNSET_BASE_URL : sBaseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .build();
    }
}
