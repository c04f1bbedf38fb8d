/*
 * Hooks the application lifecycle to initialize the GFApi SDK. attachBaseContext reads the
 * AppsFlyer key, which onCreate puts into InitParams along with a Google client id from config.
 * The init callback stores the outcome in OVERSEASDK.initResult, 0 on success or -101 with the
 * SDK's message on failure, then calls sendInitResult; on success it first calls
 * OVERSEASDK.checkUnconsume. An activity lifecycle delegate forwards onDestroy and activity
 * results to GFApi.
 */
package com.beltador.pcsdktp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.beltador.compat.DALREMEXCompat;
import com.beltador.compat.lifecycle.ActivityLifecycleDelegate;
import com.beltador.gamelib.callback.ApplicationLCListener;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.utils.ResUtils;
import com.beltador.oversea.GFApi;
import com.beltador.oversea.IInitListener;
import com.beltador.oversea.InitParams;

public class OVERSEAProxyApplication implements ApplicationLCListener {
    /**
     * Filled only in attachBaseContext; onCreate reads it, so that call must come first or a null
     * key is passed.
     */
    private String mAppKey;

    @Override
    public void onCreate(Application application) {
        InitParams initParams = new InitParams();
        initParams.setAppsflyerKey(mAppKey);
        initParams.setGoogleClientId(ResUtils.getStringConfig(application, "GOOGLE_CLIENT_ID"));
        GFApi.initSDK(application, initParams, new IInitListener() {
            @Override
            public void onInitSuccess() {
                OVERSEASDK.checkUnconsume();
                OVERSEASDK.initResult = new BaseResult(0, "success");
                OVERSEASDK.sendInitResult();
            }

            @Override
            public void onInitFail(String message) {
                OVERSEASDK.initResult = new BaseResult(-101, message);
                OVERSEASDK.sendInitResult();
            }
        });
        // Only these two lifecycle events are forwarded; the activity argument is not passed on.
        DALREMEXCompat.addActivityLifeCycleListener(new ActivityLifecycleDelegate() {

            @Override
            public void onDestroy(Activity activity) {
                GFApi.onDestroy();
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                GFApi.onActivityResult(requestCode, resultCode, data);
            }
        });

    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void attachBaseContext(Context context) {
        mAppKey = ResUtils.getStringConfig(context, "APPSFLYER_APP_KEY");
    }
}
