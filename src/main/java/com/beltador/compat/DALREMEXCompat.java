package com.beltador.compat;

import com.beltador.compat.lifecycle.ActivityLifecycleDelegate;
import com.beltador.gamelib.DALREMEX;

/**
 * Entry points of DALREMEX for channel code that is built against the compat types.
 */
public class DALREMEXCompat {

    /**
     * Registers the delegate with DALREMEX, which forwards every activity lifecycle callback to it.
     */
    public static void addActivityLifeCycleListener(ActivityLifecycleDelegate delegate) {
        DALREMEX.getInstance().addActivityLifeCycleListener(delegate);
    }
}
