package com.beltador.gamelib.router.interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.api.YouthApi;
import com.beltador.gamelib.model.bean.AuthLoginResult;
import com.beltador.gamelib.utils.DeviceInfoUtils;
import com.beltador.gamelib.utils.Results;

/**
 * Checks a youth-flow login result (anti-addiction) and answers it on url. Its callers run on an
 * SDK worker thread (NewThreadFilter), so the check blocks.
 * <p>
 * A failed login is answered as it is. For a successful one the server's youth check of the
 * account (v1/youth/checklogin, as papersdk://api/account/youth/checklogin asks it) decides: a
 * refusal (ret != 0, e.g. a login ban) is answered as the server gave it, otherwise the login is
 * answered with the youth fields (age, real-name state, limits, online time) added.
 */
public class CheckLoginInterceptor {
    public static void checkLogin(String url, AuthLoginResult result) {
        if (Results.isError(result)) {
            DALREMEX.getInstance().sendCB2Unity(url, JSON.toJSONString(result));
            return;
        }
        JSONObject youth;
        try {
            youth = RetrofitClient.create(YouthApi.class).checkLoginRaw(
                    result.getNid(), result.getToken(), DALREMEX.getInstance().getAssembledRegion(),
                    DeviceInfoUtils.getAndroidId(DALREMEX.getInstance().getApplication()),
                    DALREMEX.getInstance().getRegion()).blockingFirst();
        } catch (Throwable e) {
            DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(e));
            return;
        }
        if (youth.getIntValue("ret") != Results.SUCCESS) {
            DALREMEX.getInstance().sendCB2Unity(url, youth.toJSONString());
            return;
        }
        JSONObject answer = (JSONObject) JSON.toJSON(result);
        for (String key : youth.keySet()) {
            if (!"ret".equals(key) && !"msg".equals(key)) {
                answer.put(key, youth.get(key));
            }
        }
        DALREMEX.getInstance().sendCB2Unity(url, answer.toJSONString());
    }
}
