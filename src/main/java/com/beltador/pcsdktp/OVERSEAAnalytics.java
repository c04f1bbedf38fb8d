/*
 * Forwards analytics events to GFApi with the current activity, silently dropping
 * "fb_mobile_purchase" events, and reports every method name as supported.
 */
package com.beltador.pcsdktp;

import android.text.TextUtils;

import com.beltador.compat.AbsAnalytics;
import com.beltador.gamelib.DALREMEX;
import com.beltador.oversea.GFApi;

public class OVERSEAAnalytics extends AbsAnalytics {

    @Override
    public void trackEvent(String eventName, String eventValue, int type) {
        if (!TextUtils.equals("fb_mobile_purchase", eventName)) {
            GFApi.trackEvent(DALREMEX.getInstance().getActivity(), eventName, eventValue, type);
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
