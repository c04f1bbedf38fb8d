package com.beltador.gamelib.callback;

import android.app.Application;
import android.content.Context;

/**
 * The channel's application proxy (meta-data U8_APPLICATION_PROXY_NAME), created by reflection.
 */
public interface ApplicationLCListener {
    void attachBaseContext(Context base);

    void onCreate(Application application);

    void onTerminate();
}
