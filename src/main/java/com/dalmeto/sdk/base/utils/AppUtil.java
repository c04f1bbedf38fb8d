/*
 * Static helpers that report facts about the running app: foreground state, version, package info,
 * package name, debuggable flag and a numeric app id. Most of them take the Application from
 * Apps.getApplication(), ask its PackageManager, and catch failures so callers get a fallback
 * value instead of an exception. The fallbacks are an empty string, an empty PackageInfo, null or
 * false. The app id comes from a value set in code when one is set, and otherwise from the
 * ResUtils developer config.
 */
package com.dalmeto.sdk.base.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.dalmeto.sdk.base.log.BaseLog;
import com.dalmeto.sdk.util.Apps;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

public class AppUtil {

    /**
     * The context argument is ignored; the answer comes only from Apps.getFrontStage().
     */
    public static boolean isForeground(Context context) {
        return Apps.getFrontStage();
    }

    /**
     * 返回应用程序版本名称的方法
     */
    public static String getVersionName(Context context) {
        // Stays the empty string if the package lookup throws.
        String version = "";
        try {
            // ---get the package info---
            PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Throwable e) {
            BaseLog.e(e.getMessage());
        }
        return version;
    }

    @NotNull
    public static PackageInfo getPackageInfo() {
        PackageInfo pi;
        try {
            Context context = Apps.getApplication();
            pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            BaseLog.e(e.getMessage());
            // Falling back to a fresh PackageInfo keeps the @NotNull promise, but its
            // applicationInfo field is left unset, so getAppInfo can return null.
            pi = new PackageInfo();
        }
        return pi;
    }

    public static String getVersionName() {
        return getVersionName(Apps.getApplication());
    }

    /**
     * 通过反射机制获取包名
     */
    public synchronized static String getPackageName() {
        Application application = Apps.getApplication();
        String packageName = null;

        // Before an Application is registered, it falls back to the ActivityThread lookup by
        // reflection. If that throws, the stack trace is printed and null is returned.
        if (application != null) {
            packageName = application.getPackageName();
        } else {
            // use reflect to get package name
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                final Method method = activityThread.getDeclaredMethod("currentPackageName");
                packageName = (String) method.invoke(activityThread);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageName;
    }

    public static ApplicationInfo getAppInfo() {
        PackageInfo packageInfo = getPackageInfo();
        // Null when getPackageInfo used its empty fallback, which is why adapt checks for null
        // before reading targetSdkVersion.
        return packageInfo.applicationInfo;
    }

    /**
     * True only if both the device and the app's target reach sdkVersion; e.g. device 33, target
     * 30, sdkVersion 31 gives false. False when the app info cannot be read.
     */
    public static boolean adapt(int sdkVersion) {
        //兼容
        return Build.VERSION.SDK_INT >= sdkVersion
                //适配
                && getAppInfo() != null && getAppInfo().targetSdkVersion >= sdkVersion;
    }

    public static boolean isDebugMode() {
        boolean debug = false;
        try {
            PackageInfo pi = Apps.getApplication().getPackageManager()
                    .getPackageInfo(Apps.getApplication().getPackageName(), 0);
            if (pi != null) {
                ApplicationInfo ai = pi.applicationInfo;
                // FLAG_DEBUGGABLE is the bit the platform sets for a debuggable build. Any lookup
                // failure leaves the result false.
                if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    debug = true;
                }
            }
        } catch (Exception e) {
            BaseLog.d(e.getMessage());
        }
        return debug;
    }

    /**
     * Zero means no id has been set, and getAppId then reads the config instead.
     */
    private static int sClientId;

    public static int getAppId() {
        // For example, after setClientId(7) the result is 7. After setClientId(0), U8_APPID is
        // read from config, and a missing or non-numeric entry gives 0.
        return (sClientId == 0) ? ResUtils.getIntConfig(Apps.getApplication(), "U8_APPID") : sClientId;
    }

    public static void setClientId(int clientId) {
        sClientId = clientId;
    }
}
