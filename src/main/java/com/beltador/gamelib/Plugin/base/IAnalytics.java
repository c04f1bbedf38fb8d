package com.beltador.gamelib.Plugin.base;

import android.content.Context;

/**
 * Analytics plugin (type 5), driven by PCAnalyse.
 */
public interface IAnalytics {
    void init();

    void onApplicationCreate(Context context);

    /**
     * Must call back (with null when there is nothing to add): game init waits for it.
     */
    void onActiveEvent(ICallback callback);

    void trackEvent(String eventName, String eventValue, int type);

    boolean isSupportMethod(String methodName);
}
