/*
 * Signs a user in with Apple, either from a cached token result stored as JSON under "APPLE_AUTH"
 * or by loading Apple's authorize page in a WebView dialog driven by AppleWebClient. A cached
 * result less than a day old becomes a success payload at once, with the user id taken from the id
 * token's "sub" claim. An older result is refreshed on a worker thread against the token endpoint,
 * and a successful refresh rewrites the cache. If the refresh gets a non-200 reply, the cache is
 * cleared and a fresh interactive login starts. setConfig supplies the clientId and redirect
 * suffix that both paths read.
 */
package com.beltador.oversea.impl.login.apple;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.DALREMEX;
import com.beltador.oversea.ILoginListener;
import com.beltador.oversea.ILogoutListener;
import com.beltador.oversea.constants.AppleConstant;
import com.beltador.oversea.impl.login.ILoginInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class AppleLogin implements ILoginInterface {
    /**
     * Created lazily by getInstance and shared by every caller, so the config fields below are
     * shared too.
     */
    private static AppleLogin sInstance;

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static AppleLogin getInstance() {
        if (sInstance == null) {
            synchronized (AppleLogin.class) {
                if (sInstance == null) {
                    sInstance = new AppleLogin();
                }
            }
        }
        return sInstance;
    }

    /**
     * Set only by setConfig; used in the authorize URL and in the refresh request.
     */
    private String clientId;
    private String redirectUrlSuffix;

    /**
     * 配置苹果授权clientId和重定向域名后缀
     */
    public void setConfig(String clientId, String redirectUrlSuffix) {
        this.clientId = clientId;
        this.redirectUrlSuffix = redirectUrlSuffix;
    }

    /**
     * 拼接重定向域名
     */
    private String getCompleteRedirectUri() {
        String baseUrl = RetrofitClient.baseUrl();
        // 去掉结尾的“/”
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        // For example, base "host//" with suffix "/cb" becomes "host/cb": all trailing slashes are
        // stripped before the suffix is added.
        return baseUrl + redirectUrlSuffix;
    }

    @Override
    public void onLogin(Activity activity, ILoginListener listener) {
        // An empty string means nothing is cached, which is also the value onLogout writes.
        String auth = PCPrefer.getString("APPLE_AUTH", "");
        if (!TextUtils.isEmpty(auth)) {
            handleAuth(auth, listener, activity);
            return;
        }
        String redirectUri = getCompleteRedirectUri();
        Dialog dialog = new Dialog(activity);
        WebView webView = new WebView(activity);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AppleWebClient(activity, dialog, listener, clientId, redirectUri));
        webView.getSettings().setJavaScriptEnabled(true);
        // The app id goes right after the redirect URI, so the redirect path ends with it.
        // form_post makes Apple post the result to that URI. state is a new random UUID on each
        // attempt.
        String url = AppleConstant.AUTHURL + "?client_id=" + clientId + "&redirect_uri=" + redirectUri + DALREMEX.getInstance().getAppId() + "&response_type=code&scope=" + AppleConstant.SCOPE + "&response_mode=form_post&state=" + UUID.randomUUID().toString();
        PGLog.d("apple login: " + url);
        webView.loadUrl(url);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.setCanceledOnTouchOutside(true);
        // Dismissing the dialog by back or an outside tap reports onLoginCancel; the cached path
        // never shows a dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onLoginCancel();
                }
            }
        });
        dialog.show();

    }

    @Override
    public void onLogout(Activity activity, ILogoutListener listener) {
        // Only clears the cache; activity and listener are unused, which is why the refresh path
        // can call onLogout(null, null).
        PCPrefer.setString("APPLE_AUTH", "");
    }

    private void handleAuth(String auth, ILoginListener listener, Activity activity) {
        AppleResult appleResult = JSON.parseObject(auth, AppleResult.class);
        // cached auth older than one day is refreshed
        if (System.currentTimeMillis() - appleResult.getRequestTime() > 86400000L) {
            requestForRefresh(appleResult, listener, activity);
            return;
        }
        String idToken = appleResult.getId_token();
        // The id token has three dot-separated parts, header.payload.signature, and index 1 is the
        // payload, decoded here as Base64 JSON.
        String encodedUserID = idToken.split("\\.")[1];

        String decodedUserData = new String(Base64.decode(encodedUserID, 0));
        String userId = JSON.parseObject(decodedUserData).getString("sub");
        JSONObject jo = new JSONObject();
        jo.put("token_type", "authorization_code");
        jo.put("id_token", idToken);
        jo.put("code", appleResult.getCode());
        jo.put("userId", userId);
        jo.put("userName", appleResult.getName());
        jo.put("accountType", 11);
        if (listener != null) {
            listener.onLoginSuccess(jo.toJSONString());
        }
    }

    private void requestForRefresh(AppleResult appleResult, final ILoginListener listener, final Activity activity) {
        // The HTTP call runs off the main thread. Listener callbacks come from this worker thread,
        // except the fallback login, which is posted to the UI thread because it builds a Dialog
        // and WebView.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                try {
                    // The client secret is read from preferences and is empty if it was never
                    // stored.
                    String postParamsForAuth = "grant_type=refresh_token&client_id=" + clientId + "&client_secret=" + PCPrefer.getString("APPLE_CLIENT_SECRET", "") + "&refresh_token=" + appleResult.getRefresh_token();
                    URL url = new URL(AppleConstant.TOKENURL);
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

                    httpsURLConnection.setRequestMethod("POST");
                    httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpsURLConnection.setDoInput(true);
                    httpsURLConnection.setDoOutput(true);
                    httpsURLConnection.connect();
                    OutputStream outputStream = httpsURLConnection.getOutputStream();

                    outputStream.write(postParamsForAuth.getBytes());
                    outputStream.flush();
                    outputStream.close();
                    // With the cache cleared first, the posted onLogin takes the WebView path
                    // instead of looping back into refresh.
                    if (httpsURLConnection.getResponseCode() != 200) {
                        onLogout(null, null);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLogin(activity, listener);
                            }
                        });
                        return;
                    }

                    // Lines are joined with "\n", so a non-empty body always ends with a newline.
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    String tmpStr;

                    while ((tmpStr = br.readLine()) != null) {
                        msg += tmpStr + "\n";
                    }
                    br.close();
                    // With no listener the response is read but the cache is left unchanged.
                    if (listener == null) {
                        PGLog.d("listener == null");
                        return;
                    }

                    if (TextUtils.isEmpty(msg)) {
                        onLogout(null, null);
                        listener.onLoginFailed("request error");
                        return;
                    }

                    AppleResult ar = JSON.parseObject(msg, AppleResult.class);
                    // The refresh reply is only used for its new tokens. The code, name and
                    // refresh token are copied from the old result, and the new requestTime starts
                    // a fresh one-day window.
                    ar.setCode(appleResult.getCode());
                    ar.setName(appleResult.getName());
                    ar.setRefresh_token(appleResult.getRefresh_token());
                    ar.setRequestTime(System.currentTimeMillis());
                    String idToken = ar.getId_token();
                    if (TextUtils.isEmpty(idToken)) {
                        onLogout(null, null);
                        listener.onLoginFailed("id token error");
                        return;
                    }

                    // The cache is written only after the new id token is known to be non-empty.
                    PCPrefer.setString("APPLE_AUTH", JSON.toJSONString(ar));

                    String encodedUserID = idToken.split("\\.")[1];

                    String decodedUserData = new String(Base64.decode(encodedUserID, 0));
                    String userId = JSON.parseObject(decodedUserData).getString("sub");
                    JSONObject jo = new JSONObject();
                    jo.put("token_type", "authorization_code");
                    jo.put("id_token", idToken);
                    jo.put("code", ar.getCode());
                    jo.put("userId", userId);
                    jo.put("userName", ar.getName());
                    jo.put("accountType", 11);
                    if (listener != null) {
                        listener.onLoginSuccess(jo.toJSONString());
                    }
                    PGLog.d("apple token refreshed");
                } catch (Exception e) {
                    PGLog.d(e.getMessage());
                    if (listener != null) {
                        onLogout(null, null);
                        listener.onLoginFailed(e.getMessage());
                    }
                }
            }
        }).start();
    }
}
