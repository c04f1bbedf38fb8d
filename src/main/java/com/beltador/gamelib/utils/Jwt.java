/*
 * Sends a refresh token to the server's token upgrade endpoint and returns the answer as a
 * Flowable. A successful answer also updates the logged-in account's stored refresh token when
 * that token matches the one sent.
 */
package com.beltador.gamelib.utils;

import android.text.TextUtils;

import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.model.bean.AuthLoginResult;
import com.beltador.gamelib.model.bean.BaseSvrResult;

import io.reactivex.Flowable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Refresh-token renewal (route papersdk://api/account/renewal): the server trades the game's
 * refresh token for a new JWT refresh token.
 */
public class Jwt {

    public interface JwtApi {
        @FormUrlEncoded
        @POST("v1/token/upgrade")
        Flowable<UpgradeResult> upgradeRefreshToken(@Field("refresh_token") String refreshToken);
    }

    /**
     * Adds the new refresh_token to the base result; the field name matches the JSON key.
     */
    public static class UpgradeResult extends BaseSvrResult {
        private String refresh_token;

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }
    }

    /**
     * A successful answer also replaces the refresh token of the logged-in account when it held
     * the old one.
     */
    public static Flowable<UpgradeResult> upgradeRefreshToken(final String refreshToken) {
        if (TextUtils.isEmpty(refreshToken)) {
            // Empty or null input fails the stream at once with IllegalArgumentException, without
            // making a request.
            return Flowable.error(new IllegalArgumentException("refreshToken is empty"));
        }
        return RetrofitClient.create(JwtApi.class).upgradeRefreshToken(refreshToken)
                .doOnNext(result -> {
                    AuthLoginResult auth = PCUser.getInstance().getAuth();
                    // All four checks must pass: a success result, a logged-in account, its token
                    // equal to the one sent, and a non-empty new token. An account whose token
                    // changed in the meantime is left alone.
                    if (Results.isSuccess(result) && auth != null
                            && refreshToken.equals(auth.getRefresh_token())
                            && !TextUtils.isEmpty(result.getRefresh_token())) {
                        auth.setRefresh_token(result.getRefresh_token());
                    }
                });
    }
}
