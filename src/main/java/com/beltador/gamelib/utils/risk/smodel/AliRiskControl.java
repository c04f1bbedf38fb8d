/*
 * Wraps the device-security SDK as a RiskControl singleton. init starts SDK initialization only
 * when the SDK class is present and the CPU family is ARM or ARM64, and the asynchronous callback
 * records when init succeeded. getProviderToken reads that time and waits until two seconds have
 * passed since it. It then asks the SDK for a session token. It returns the superclass token
 * whenever the SDK, a supported CPU, a successful init or a usable session is missing.
 */
package com.beltador.gamelib.utils.risk.smodel;

import android.content.Context;

import com.beltador.eki_library.log.PGLog;
import com.beltador.xpu.XpuUtil;

import java.util.concurrent.TimeUnit;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;
import net.security.device.api.SecuritySession;

public class AliRiskControl extends RiskControl {
    private static final String APP_KEY = "YOUR_ALI_APP_KEY";
    private static final AliRiskControl INSTANCE = new AliRiskControl();
    private static final int cpuFamily = XpuUtil.getCpuFamily();
    /**
     * The SDK is used only when XpuUtil reports the ARM or ARM64 family. For any other value, init
     * and token lookup are skipped.
     */
    private static final boolean isSupportCurCpuArch = cpuFamily == XpuUtil.ANDROID_CPU_FAMILY_ARM || cpuFamily == XpuUtil.ANDROID_CPU_FAMILY_ARM64;
    /**
     * Stays -1 until the init callback reports code 10000. It is volatile because the callback
     * thread writes it while token callers read it.
     */
    private volatile long initSuccessTimeStamp = -1L;

    private AliRiskControl() {
        super(Provider.ALI);
    }

    public static AliRiskControl getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        if (!hasRiskEnv()) {
            return;
        }
        if (isSupportCurCpuArch) {
            SecurityDevice.getInstance().init(context, APP_KEY, new SecurityInitListener() {

                @Override
                public void onInitFinish(int code) {
                    // Only code 10000 records the timestamp. Any other code is just logged, so
                    // getProviderToken falls back.
                    if (10000 == code){
                        initSuccessTimeStamp = System.currentTimeMillis();
                    }
                    PGLog.d("AliRiskControl init:" + code);
                }
            });
        }else{
            PGLog.d("unsupported cpu arch: " + cpuFamily);
        }
    }

    @Override
    public boolean hasRiskEnv() {
        try {
            // Probes for the SDK by class name on every call, because the result is not cached.
            Class.forName("net.security.device.api.SecurityDevice");
            PGLog.d("risk: "+"net.security.device.api.SecurityDevice" + " found");
            return true;
        } catch (ClassNotFoundException e) {
            PGLog.d(e.toString());
        }
        return false;
    }

    @Override
    public String getProviderToken() {
        if (!hasRiskEnv()) {
            return super.getProviderToken();
        }
        if (!isSupportCurCpuArch) {
            PGLog.d("unsupported cpu arch: " + cpuFamily);
            return super.getProviderToken();
        }
        boolean hasLoadFailed = initSuccessTimeStamp < 0;
        if (hasLoadFailed){
            return super.getProviderToken();
        }
        // Example: init finished 500 ms ago, so diff is 500 and the thread sleeps 1500 ms. If it
        // finished 3000 ms ago, the remainder is negative and there is no sleep.
        long waitTimeMills = TimeUnit.SECONDS.toMillis(2);
        long diff = (System.currentTimeMillis() - initSuccessTimeStamp);
        waitTimeMills -= diff;
        if (waitTimeMills > 0){
            try {
                Thread.sleep(waitTimeMills);
            } catch (InterruptedException ex){
                // Restores the interrupt flag and reads the session without finishing the wait.
                Thread.currentThread().interrupt();
            }
        }
        // A token is returned only when a session exists and its code is 10000.
        SecuritySession securitySession = SecurityDevice.getInstance().getSession();
        if (securitySession !=null) {
            if (10000 == securitySession.code) {
                return securitySession.session;
            }
            return super.getProviderToken();
        }
        return super.getProviderToken();
    }
}
