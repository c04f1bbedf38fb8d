package com.beltador.gamelib.router.interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.Results;

/**
 * Routes that need the game server or the channel plugins work only after a successful
 * papersdk://api/game/init (an init answer with ret 0); called before, they are answered
 * ret -1 "sdk not initialized" at once. Init itself and the local routes always pass.
 */
public class DependsInitInterceptor {
    public static final String INIT_URL = "papersdk://api/game/init";
    public static final int NOT_INITIALIZED = -1;
    public static final String NOT_INITIALIZED_MSG = "sdk not initialized, call papersdk://api/game/init first";

    /**
     * Routes under these prefixes depend on init ...
     */
    private static final String[] DEPENDS_PREFIXES = {
            "papersdk://api/account/",
            "papersdk://api/pay/",
            "papersdk://api/share",
            "papersdk://api/cloudpush/",
            "papersdk://api/app/review",
            "papersdk://api/game/exit",
    };

    /**
     * ... except these, which are local.
     */
    private static final String[] LOCAL_ROUTES = {
            "papersdk://api/account/login/ui/config",
            "papersdk://api/account/login/invalid",
            "papersdk://api/account/haslocalguest",
            "papersdk://api/account/antiaddiction/test",
            "papersdk://api/pay/currency/detail",
            "papersdk://api/share/follow",
            "papersdk://api/share/wakeup",
            "papersdk://api/share/install",
    };

    private static volatile boolean initSuccess;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean dependsOnInit(String url) {
        if (url == null || INIT_URL.equals(url)) return false;
        for (String local : LOCAL_ROUTES) {
            if (local.equals(url)) return false;
        }
        for (String prefix : DEPENDS_PREFIXES) {
            if (url.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * @return true when the call was answered here and must not be routed
     */
    public static boolean interceptBeforeRoute(String url, String arg) {
        if (INIT_URL.equals(url)) {
            // a new init: routes wait for its answer
            initSuccess = false;
            return false;
        }
        if (initSuccess || !dependsOnInit(url)) return false;
        PGLog.d(url + " called before init");
        DALREMEX.getInstance().sendCB2Unity(url, Results.defaultError(NOT_INITIALIZED, NOT_INITIALIZED_MSG));
        return true;
    }

    /**
     * Watches the answers for the init answer; never consumes one.
     */
    public static void onResult(String url, String result) {
        if (!INIT_URL.equals(url)) return;
        try {
            JSONObject object = JSON.parseObject(result);
            initSuccess = object != null && object.getIntValue("ret") == Results.SUCCESS;
        } catch (Exception e) {
            PGLog.w(e);
            initSuccess = false;
        }
    }
}
