package com.beltador.gamelib.callback.factory;

import android.app.Activity;
import android.os.Bundle;

import com.beltador.gamelib.callback.ActivityLifecycleListener;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;
import com.beltador.gamelib.utils.LanguageUtils;

/**
 * Activity lifecycle listeners the SDK registers on DALREMEX.
 */
public class LifecycleFactory {

    private static final ActivityLifecycleListener SET_LANGUAGE = new CommonActivityLifecycleListener() {
        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            LanguageUtils.setLanguage(activity, false);
        }

        @Override
        public void onResume(Activity activity) {
            LanguageUtils.setLanguage(activity, false);
        }
    };

    /**
     * Re-applies the stored SDK language to the activity when it is created or resumed. Always the
     * same instance, so registering it again adds nothing.
     */
    public static ActivityLifecycleListener createSetLanguageListener() {
        return SET_LANGUAGE;
    }
}
