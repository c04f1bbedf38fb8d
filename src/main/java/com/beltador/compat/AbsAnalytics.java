package com.beltador.compat;

import android.content.Context;

import com.beltador.gamelib.Plugin.base.IAnalytics;
import com.beltador.gamelib.Plugin.base.ICallback;

/**
 * Base of the analytics plugins (type 5). A plugin overrides trackEvent; the other steps have
 * nothing to do by default.
 */
public abstract class AbsAnalytics implements IAnalytics {

    @Override
    public void init() {
    }

    @Override
    public void onApplicationCreate(Context context) {
    }

    /**
     * Game init waits for this answer, so it is given at once, with no parameters.
     */
    @Override
    public void onActiveEvent(ICallback callback) {
        if (callback != null) {
            callback.callback(null);
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
