/*
 * Rewrites each outgoing request so that it carries a signature and client metadata as query
 * parameters, then forwards it down the OkHttp chain. The signature is the lowercase MD5 of the
 * app key joined with the current time in whole seconds, and the same timestamp string is also
 * sent as its own parameter. A lang parameter is chosen from a stored language type when
 * LanguageUtils.typeValid accepts it, and otherwise from the device locale. When
 * RetrofitClientManager.isRecordRequestLog is on, the response body is read, logged together with
 * the final URL, and replaced by an in-memory copy.
 */
package com.beltador.gamelib.network.interceptor;

import android.os.Build;
import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.EncryptUtils;
import com.beltador.gamelib.utils.LanguageUtils;
import com.beltador.gamelib.utils.RetrofitClientManager;
import com.beltador.gamelib.utils.tlog.TLogUtil;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SignInterceptor extends SdkInterceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder builder = request.url().newBuilder();
        // Whole seconds, not milliseconds: 1700000000123 ms becomes the string 1700000000, and
        // that one string feeds both sig and the timestamp parameter, so the two always agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sig = EncryptUtils.md5(DALREMEX.getInstance().getAppKey() + timestamp).toLowerCase();
        // Values go through addEncodedQueryParameter, which treats them as already percent-encoded
        // rather than encoding them afresh; this includes the channel, device id, brand and model.
        builder.addEncodedQueryParameter("timestamp", timestamp)
                .addEncodedQueryParameter("clientid", String.valueOf(DALREMEX.getInstance().getAppId()))
                .addEncodedQueryParameter("sig", sig)
                .addEncodedQueryParameter("sdkversion", BuildConfig.SDK_VERSION)
                .addEncodedQueryParameter("sdk_platform", "android")
                .addEncodedQueryParameter("sdk_channel", DALREMEX.getInstance().getChannel())
                .addEncodedQueryParameter("sdk_device_id", TLogUtil.Device.deviceId())
                .addEncodedQueryParameter("sdk_device_brand", TLogUtil.Device.brand())
                .addEncodedQueryParameter("sdk_device_model", TLogUtil.Device.model());

        //语言参数设置
        int type = PCPrefer.getInt(LanguageUtils.LOCAL_LANGUAGE, -1);
        String language = "";
        // PCPrefer returns -1 when no type is stored under LOCAL_LANGUAGE; whether a stored type
        // counts as set is decided only by LanguageUtils.typeValid.
        if (LanguageUtils.typeValid(type)) {
            //本地设置过就用本地设置过的
            switch (type) {
                // Stored types map as 1 to en, 2 to zh, 3 to zh-CHT, 4 to ko and 5 to jp;
                // Locale.SIMPLIFIED_CHINESE.getLanguage() yields just zh, with no region part.
                case 2:
                    language = Locale.SIMPLIFIED_CHINESE.getLanguage();
                    break;
                case 3:
                    language = "zh-CHT";
                    break;
                case 1:
                    language = Locale.ENGLISH.getLanguage();
                    break;
                case 5:
                    language = "jp";
                    break;
                case 4:
                    language = Locale.KOREAN.getLanguage();
                    break;
                default:
                    language = "";
            }
            // A type that typeValid accepts but that lies outside 1 to 5 leaves language empty,
            // and then no lang parameter is sent; the locale branch, by contrast, always sends
            // one.
            if (!TextUtils.isEmpty(language)) {
                //参数要带上
                builder.addEncodedQueryParameter("lang", language);
            }
        } else {
            //本地没设置，根据系统语言
            Locale locale;
            // On API 24 and later, the first locale of the application's resource configuration is
            // used; older versions fall back to the JVM default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = DALREMEX.getInstance().getApplication().getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = Locale.getDefault();
            }
            switch (locale.getLanguage()) {
                case "zh":
                    // Chinese locales are split by display country: an exact match on this fixed
                    // country name sends zh, and every other Chinese locale sends zh-CHT.
                    // getDisplayCountry renders the name in the default locale, so the match
                    // depends on that language too.
                    if ("\u4e2d\u56fd".equals(locale.getDisplayCountry())) {
                        builder.addEncodedQueryParameter("lang", Locale.SIMPLIFIED_CHINESE.getLanguage());
                    } else {
                        builder.addEncodedQueryParameter("lang", "zh-CHT");
                    }
                    break;
                case "ja":
                    builder.addEncodedQueryParameter("lang", "jp");
                    break;
                case"ko":
                    builder.addEncodedQueryParameter("lang",Locale.KOREAN.getLanguage());
                    break;
                // Any language not listed here, including an empty one, falls back to en.
                default:
                    builder.addEncodedQueryParameter("lang", Locale.ENGLISH.getLanguage());
            }
        }
        request = request.newBuilder().url(builder.build()).build();
        Response response = chain.proceed(request);
        // ResponseBody.string() consumes the stream, so the text is wrapped in a new body with the
        // original content type; returning the old response would hand the caller an exhausted
        // body.
        if (RetrofitClientManager.isRecordRequestLog()) {
            ResponseBody body = response.body();
            if (body != null) {
                String bodyStr = body.string();
                PGLog.d("request = " + request.url());
                PGLog.d("response = " + bodyStr);
                response = response.newBuilder().body(ResponseBody.create(bodyStr, body.contentType())).build();
            }
        }
        return response;
    }
}
