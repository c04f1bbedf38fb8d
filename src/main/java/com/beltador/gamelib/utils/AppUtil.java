package com.beltador.gamelib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;

import java.lang.reflect.Method;

/**
 * Static helpers for reading this app's package and version data through DALREMEX's application
 * context.
 */
public class AppUtil {

    public static boolean isForeground(Context context) {
        return PcActivityManager.isInForeground();
    }

    public static String getVersionName(Context context) {
        try {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Throwable e) {
            PGLog.e(e.getMessage());
        }
        // Callers get an empty string, never null, when the lookup fails.
        return "";
    }

    public static PackageInfo getPackageInfo(){
        try {
            Context context = DALREMEX.getInstance().getApplication();
            PackageManager manager = context.getApplicationContext().getPackageManager();
            return manager.getPackageInfo(context.getPackageName(), 0);
        }catch (Throwable e){
            PGLog.e(e.getMessage());
        }
        // Callers always get a non-null object with a non-null applicationInfo; on failure both are
        // freshly constructed rather than this app's.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.applicationInfo = new ApplicationInfo();
        return packageInfo;
    }

    public static String getVersionName() {
        Context context = DALREMEX.getInstance().getApplication();
        return getVersionName(context);
    }

    public synchronized static String getPackageName() {
        Context context = DALREMEX.getInstance().getApplication();
        if (context != null) {
            return context.getPackageName();
        }

        // Fallback for when DALREMEX holds no application yet: the package name is read through
        // ActivityThread by reflection, and the method returns null if that also fails.
        try {
            Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentPackageName");
            // currentPackageName is static, so the object passed to invoke is ignored.
            return (String) method.invoke(activityThreadClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ApplicationInfo getAppInfo(){
        return getPackageInfo().applicationInfo;
    }

    /**
     * 判断是否需要适配
     */
    public static boolean adapt(int targetBuild) {
        // True only when both the device API level and the app's targetSdkVersion reach
        // targetBuild. For example, targetBuild 33 on a device at 34 with target 31 gives false.
        return
                (Build.VERSION.SDK_INT >= targetBuild) &&
                        (getAppInfo().targetSdkVersion >= targetBuild);
    }
}
