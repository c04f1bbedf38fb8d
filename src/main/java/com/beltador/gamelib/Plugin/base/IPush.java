/*
 * The contract PCPush drives: getDeviceId returns a value at once, while the other methods report
 * nothing back.
 */
package com.beltador.gamelib.Plugin.base;

import android.app.Application;

/**
 * Push plugin (type 3), driven by PCPush.
 */
public interface IPush {
    void onApplicationCreated(Application application);

    String getDeviceId();

    void onRegisterPush();

    void addTag(String[] tags);

    void removeTag(String[] tags);
}
