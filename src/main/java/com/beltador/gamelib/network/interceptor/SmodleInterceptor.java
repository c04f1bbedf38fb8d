/*
 * Runs a synchronous risk check before selected requests and can answer with an error in place of
 * the real call. The check runs only when the server config exists with both risk flags non-zero,
 * the risk provider is not DEFAULT, and the encoded path is in TYPE_MAP. In that case RiskControl
 * supplies a token and extra JSON, the request's account and phone query values are added, and all
 * of this is sent through UserApi.riskInfo2. An error from that call, or from the challenge run
 * for a non-zero handle code, is returned through textResponse; otherwise the untouched request
 * proceeds. Every step blocks the thread that OkHttp is calling on.
 */
package com.beltador.gamelib.network.interceptor;

import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.api.UserApi;
import com.beltador.gamelib.model.bean.ServerConfig;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.model.bean.result.RiskResult;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.risk.geetest.JiYanObservable;
import com.beltador.gamelib.utils.risk.geetest.JiYanUtil;
import com.beltador.gamelib.utils.risk.smodel.RiskControl;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SmodleInterceptor extends SdkInterceptor {

    public static final int RISK_REGISTER = 1;

    public static final int RISK_LOGIN = 2;

    /**
     * Keys are exact encoded paths, and only /v1/login is mapped, so RISK_REGISTER is never
     * produced from this map; a path with a prefix or a trailing slash misses the lookup.
     */
    private static final Map<String, Integer> TYPE_MAP;

    /**
     * Arguments for riskInfo2 in call order; account and phone stay null when the request has no
     * such query parameter.
     */
    private static class RiskParameter {
        int type;
        String riskToken;
        String account;
        String phone;
        String extra;
    }

    static {
        Map<String, Integer> map = new HashMap<>();
        map.put("/v1/login", RISK_LOGIN);
        TYPE_MAP = Collections.unmodifiableMap(map);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        ServerConfig serverConfig = DALREMEX.getInstance().getServerConfig();
        // No config yet, or either flag at 0, skips the whole check and forwards the request as it
        // is.
        if (serverConfig == null || serverConfig.getRiskCheck() == 0 || serverConfig.getRiskControl() == 0) {
            return chain.proceed(request);
        }
        RiskParameter riskParameter = getRiskParameter(request);
        if (riskParameter == null) {
            return chain.proceed(request);
        }
        // execute() runs the risk call on the current thread, and the body is handed to
        // Results.isError before any field of it is read.
        RiskResult riskResult = RetrofitClient.create(UserApi.class).riskInfo2(
                riskParameter.type,
                riskParameter.riskToken,
                riskParameter.account,
                riskParameter.phone,
                riskParameter.extra)
                .execute()
                .body();
        // The risk error becomes the response, so the original request is never sent to the
        // server.
        if (Results.isError(riskResult)) {
            return textResponse(request, Results.toJson(riskResult));
        }
        // A handle of 0 skips the challenge; any other code runs it, and the original request
        // proceeds only if the challenge result is not an error.
        if (riskResult.getHandle() != 0) {
            BaseResult handleResult = handleResult(riskResult.getHandle(), request);
            if (Results.isError(handleResult)) {
                return textResponse(request, Results.toJson(handleResult));
            }
        }
        return chain.proceed(request);
    }

    /**
     * JiYanUtil.setParameters copies request data into the builder before the handle code is set;
     * the Activity comes from DALREMEX at call time.
     */
    private static BaseResult handleResult(int handle, Request request) throws IOException {
        JiYanObservable.Builder builder = JiYanObservable.builder(DALREMEX.getInstance().getActivity());
        JiYanUtil.setParameters(builder, request);
        builder.setHandle(handle);
        // Blocks until the challenge emits its first result; it needs the current Activity from
        // DALREMEX.
        return builder.build().blockingFirst();
    }

    /**
     * Returns null, meaning no risk call, when the provider is DEFAULT or the path is unmapped;
     * the provider test comes first, so RiskControl.getInstance is never reached for DEFAULT.
     */
    private static RiskParameter getRiskParameter(Request request) throws IOException {
        RiskControl.Provider provider = RiskControl.Provider.ofServerConfig();
        if (provider == RiskControl.Provider.DEFAULT) {
            return null;
        }
        String path = request.url().encodedPath();
        Integer riskType = TYPE_MAP.get(path);
        if (riskType == null) {
            return null;
        }
        RiskParameter riskParameter = new RiskParameter();
        riskParameter.type = riskType;
        RiskControl riskControl = RiskControl.getInstance(provider);
        riskParameter.riskToken = riskControl.getRiskToken();
        riskParameter.extra = riskControl.getExtraJson();
        parseRequestParameter(request, riskParameter);
        return riskParameter;
    }

    /**
     * Only the first value of each query name is used, and names are matched after toLowerCase.
     * With both Account=a and account=b present, whichever key the map yields last wins.
     */
    private static void parseRequestParameter(Request request, RiskParameter riskParameter)
            throws IOException {
        Map<String, List<String>> param = queries(request);
        for (String name : param.keySet()) {
            List<String> values = param.get(name);
            if (values == null || values.isEmpty()) {
                continue;
            }
            String value = values.get(0);
            switch (name.toLowerCase()) {
                case "account":
                    riskParameter.account = value;
                    break;
                case "phone":
                    riskParameter.phone = value;
                    break;
            }
        }
    }
}
