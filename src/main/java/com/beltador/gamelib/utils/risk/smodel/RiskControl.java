package com.beltador.gamelib.utils.risk.smodel;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.ServerConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device risk provider. The server config picks one with risk_control (0 none, 1 Ali, 2 Shumei)
 * and turns the login risk check on with risk_check; SmodleInterceptor then sends the provider's
 * token and extras with UserApi.riskInfo2.
 */
public abstract class RiskControl {

    public enum Provider {
        DEFAULT(0), ALI(1), SM(2);

        private final int value;

        Provider(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Provider of(int value) {
            for (Provider provider : values()) {
                if (provider.value == value) {
                    return provider;
                }
            }
            return DEFAULT;
        }

        /**
         * DEFAULT while there is no server config or its risk_check or risk_control is 0.
         */
        public static Provider ofServerConfig() {
            ServerConfig config = DALREMEX.getInstance().getServerConfig();
            if (config == null || config.getRiskCheck() == 0) {
                return DEFAULT;
            }
            return of(config.getRiskControl());
        }
    }

    private static final RiskControl DEFAULT_INSTANCE = new RiskControl(Provider.DEFAULT) {
    };

    private final Provider provider;
    protected volatile Context context;

    protected RiskControl(Provider provider) {
        this.provider = provider;
    }

    public static RiskControl getInstance(Provider provider) {
        if (provider == Provider.ALI) {
            return AliRiskControl.getInstance();
        }
        if (provider == Provider.SM) {
            return SmRiskControl.getInstance();
        }
        return DEFAULT_INSTANCE;
    }

    /**
     * Starts the provider the server config names; nothing while the risk check is off.
     */
    public static void initRiskControls(Application application) {
        Provider provider = Provider.ofServerConfig();
        if (provider == Provider.DEFAULT) {
            PGLog.d("risk control off");
            return;
        }
        try {
            getInstance(provider).init(application);
        } catch (Exception e) {
            PGLog.e("risk control init failed: " + provider, e);
        }
    }

    public Provider getProvider() {
        return provider;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public boolean hasRiskEnv() {
        return false;
    }

    /**
     * Token used when the provider's SDK gives none.
     */
    public String getProviderToken() {
        return "";
    }

    public Map<String, Object> getExtra() {
        return new LinkedHashMap<>();
    }

    public String getRiskToken() {
        String token = getProviderToken();
        return token == null ? "" : token;
    }

    public String getExtraJson() {
        return JSON.toJSONString(getExtra());
    }
}
