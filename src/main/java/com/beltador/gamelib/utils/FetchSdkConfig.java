package com.beltador.gamelib.utils;

import com.alibaba.fastjson.JSON;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.eki_library.model.networkTool.SimpleRequestPoster;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.ConfigResult;

import io.reactivex.Flowable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Fetches the SDK's client config from the game server (POST v1/config under the apiUrl, signed
 * like every request) in the background. The listener hears, on the main thread:
 * ORIGIN (Object[]{raw answer, Boolean keep}: keep is true for a successful answer), then
 * SUCCESS (the parsed ConfigResult, also when its ret is an error) or FAILED (the Throwable),
 * then FINISH (null).
 */
public class FetchSdkConfig {

    public enum Status {
        ORIGIN, SUCCESS, FAILED, FINISH
    }

    public interface OnFetchListener {
        void onEvent(Status status, Object data);
    }

    interface ConfigApi {
        @FormUrlEncoded
        @POST("v1/config")
        Flowable<String> config(@Field("region") String region);
    }

    public static void start(final OnFetchListener listener) {
        try {
            SimpleRequestPoster.commit(
                    RetrofitClient.create(ConfigApi.class).config(DALREMEX.getInstance().getAssembledRegion()),
                    raw -> onAnswer(listener, raw),
                    e -> finish(listener, e));
        } catch (Throwable e) {
            MainThreadUtil.post(() -> finish(listener, e));
        }
    }

    private static void onAnswer(OnFetchListener listener, String raw) {
        ConfigResult result;
        try {
            result = JSON.parseObject(raw, ConfigResult.class);
        } catch (Exception e) {
            finish(listener, e);
            return;
        }
        if (result == null) {
            finish(listener, new IllegalStateException("empty config answer"));
            return;
        }
        listener.onEvent(Status.ORIGIN, new Object[]{raw, result.isSuccess()});
        listener.onEvent(Status.SUCCESS, result);
        listener.onEvent(Status.FINISH, null);
    }

    private static void finish(OnFetchListener listener, Throwable e) {
        listener.onEvent(Status.FAILED, e);
        listener.onEvent(Status.FINISH, null);
    }
}
