package com.dalremex.share.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.beltador.gamelib.DALREMEX;

public class ToolUtil {
    /**
     * On Android 11 and later the package must also be listed in the manifest's queries.
     */
    public static boolean isAPPInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Context context = DALREMEX.getInstance().getApplication();
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
