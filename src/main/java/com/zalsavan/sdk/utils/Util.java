/*
 * Checks whether a package is installed, and opens its store details page through a market URI.
 */
package com.zalsavan.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class Util {
    public static boolean isAppInstalled(Context context, String appPkg) {
        PackageManager pm = context.getPackageManager();

        boolean installed;
        try {
            // Only the exception matters here; the returned package info is not used.
            pm.getPackageInfo(appPkg, PackageManager.GET_SIGNATURES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static void launchAppDetail(Context ctx, String appPkg, String marketPkg) {
        // Failures such as no app handling the market URI are caught and printed, not thrown.
        try {
            // A null or empty package returns without opening anything.
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // When a store package is given, the intent goes only to that app; otherwise the
            // system picks a handler.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }

            // NEW_TASK lets a context that is not an activity start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
