/*
 * Wraps a device-fingerprint anti-fraud SDK as a RiskControl singleton whose token is the SDK
 * device id. init creates the SDK once, only in the main process and only when the SDK class is
 * present, and stamps the time it did so. getProviderToken initializes lazily if the user has
 * agreed to the privacy protocol. It then blocks until 2500 ms have passed since that stamp before
 * reading the device id. getExtra supplies os and app version entries.
 */
package com.beltador.gamelib.utils.risk.smodel;

import android.app.Application;
import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.AppUtil;
import com.beltador.gamelib.utils.ProcessUtil;
import com.beltador.gamelib.utils.tlog.TLogUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SmRiskControl extends RiskControl {
    private static final String PUBLIC_KEY = "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjAwNDI4MDM0ODM1WhcNNDAwNDIzMDM0ODM2WjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDRkUzjWtFYJf0NT1GQgXhHX7rKe5I0UgVra4IVhUm7Ug8bs3CWxhRjzUAsjxeImSfXcCIAeBpozmk8F2FEB2naAMSlBd1udtX0Y1XRrQVfwYsUDVEw0OXwo26nCf8lU5AUhJHAzj6Bc1Ad83qe3AfvFEFvcmnJ8R4mw9lL9r5HLZMm/tiUMeaTtS+pxXKolMYp0pIP9rIF2sWpjCqLnP8n2p215GpQkzmZJNti1gB8hVpahLPNEo0DefEoFFYcDE/8N6AR/+khuUSh/MjOjUBlk412ATuiuio5C1nJTUhuhLo0EE5sxNNkD2ogu8a51pWWHX5TyLJ8Rz7jQBB5zaFHAgMBAAGjUDBOMB0GA1UdDgQWBBRcsfh3MDDxB+mspzPmQOsVidI2lTAfBgNVHSMEGDAWgBRcsfh3MDDxB+mspzPmQOsVidI2lTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQDBSnDC81P5nhlf1dxtYr6kF6watXmsBncYchEr3zia4sXeiHWSp8E1pZFchLsGV+3t9wg9sUTi8VhtfGLdnh0Ljzs2MWA8Gn3zQhA4mfw7s4qAmYbkJjRhQpXQFciFuhjkkrO4carmT4oLXOgmz48cdOetA9ow4ZvrjaUXzJfty2VQMCx7O2IoxONoOLQ7VzTfir3FS2JrMO8IgSFsPLfbncWpvk7Kw+HL1iBPpkkFF/PTJvrdU3ee70TudGf/SYtQwrxzf0+LlGAbZnnIR1AnMljjwTo7nfeadPYL2omkgCBhsalQosFh/AnJrhxpsXvHfprnE8BmPGBCa0TOX0NG";
    private static final String ORG = "YOUR_SHUMEI_ORGANIZATION";
    private static final String APP_ID = "default";
    private static final SmRiskControl instance = new SmRiskControl();
    /**
     * Caches the class-probe result; null means the probe has not run yet.
     */
    private volatile Boolean hasRiskEnv;
    /**
     * Stays -1 until SmAntiFraud.create has run. It is set right after create returns, not from an
     * SDK callback.
     */
    private volatile long initSuccessTimeStamp = -1L;

    private SmRiskControl() {
        super(Provider.SM);
    }

    public static SmRiskControl getInstance() {
        return instance;
    }

    @Override
    public synchronized void init(Context context) {
        super.init(context);
        // Only the process whose name equals the package name creates the SDK; secondary processes
        // return here.
        if (!context.getPackageName().equals(ProcessUtil.getCurrentProcessName(context))) {
            return;
        }
        if (initSuccessTimeStamp > 0){
            return;
        }
        if (!hasRiskEnv()) return;
        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
        option.setOrganization(ORG);
        option.setAppId(APP_ID);
        option.setPublicKey(PUBLIC_KEY);
        SmAntiFraud.create(context, option);
        initSuccessTimeStamp = System.currentTimeMillis();
    }

    @Override
    public boolean hasRiskEnv() {
        if (hasRiskEnv != null) {
            return hasRiskEnv;
        }
        try {
            Class.forName("com.ishumei.smantifraud.SmAntiFraud");
            PGLog.d("risk: "+"com.ishumei.smantifraud.SmAntiFraud" + " found");
            hasRiskEnv = true;
        } catch (ClassNotFoundException e) {
            PGLog.d(e.toString());
            hasRiskEnv = false;
        }
        return hasRiskEnv;
    }

    @Override
    public String getProviderToken() {
        if (!hasRiskEnv()) {
            // This literal differs from the superclass fallback and is returned only when the SDK
            // class is absent.
            return "Bnull";
        }

        boolean hasLoadFailed = initSuccessTimeStamp < 0;
        if (hasLoadFailed){
            // Without the privacy agreement the SDK is not started, and the superclass token is
            // returned.
            if (!DALREMEX.getInstance().isAgreeUserPrivacyProtocol()){
                return super.getProviderToken();
            }
            init(DALREMEX.getInstance().getApplication());
        }

        // Example: if init just ran, diff is about 0 and the caller sleeps about 2500 ms. If the
        // timestamp is still -1 because init returned early, diff exceeds 2500 and there is no
        // sleep.
        long waitTimeMills = TimeUnit.MILLISECONDS.toMillis(2500);
        long diff = (System.currentTimeMillis() - initSuccessTimeStamp);
        waitTimeMills -= diff;
        if (waitTimeMills > 0){
            try {
                // An interrupt ends the wait early, and the device id is read anyway.
                Thread.sleep(waitTimeMills);
            } catch (InterruptedException ex){

            }
        }
        return SmAntiFraud.getDeviceId();//device token
    }

    @Override
    public Map<String, Object> getExtra() {
        // The LinkedHashMap keeps os before appversion in iteration order.
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("os", TLogUtil.Device.os());
        Application application =DALREMEX.getInstance().getApplication();
        param.put("appversion", AppUtil.getVersionName(application));
        return param;
    }

}
