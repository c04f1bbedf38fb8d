/*
 * Finds the current process name. On API 28 and up it asks Application.getProcessName. Earlier, it
 * matches Process.myPid against ActivityManager's running processes. Otherwise it falls back to
 * the package name.
 */
package com.beltador.gamelib.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * About the current process.
 */
public class ProcessUtil {

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) return info.processName;
            }
        }
        // Reached when the list is unavailable or has no entry for this pid; the package name is
        // the default process name.
        return context.getPackageName();
    }
}
