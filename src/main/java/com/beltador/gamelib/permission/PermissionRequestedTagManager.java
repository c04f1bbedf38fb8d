package com.beltador.gamelib.permission;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.AppUtil;
import com.beltador.gamelib.utils.PermissionUtils;

/**
 * Keeps the "requested" records of permissions that are asked together or replace each other in
 * step, so that checkPermission's isRequested stays right.
 */
public class PermissionRequestedTagManager {

    private static final String SP_NAME = "permission_tags";
    private static final String KEY_MIGRATED_33 = "migrated_33";

    /**
     * Once the device and targetSdk reach 33, a legacy storage request made earlier counts as a
     * request of the media permissions that replace it. Runs once per install.
     */
    public static void migratePermissionRequestedTagOn33() {
        if (!AppUtil.adapt(Build.VERSION_CODES.TIRAMISU)) {
            return;
        }
        SharedPreferences sp = DALREMEX.getInstance().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (sp.getBoolean(KEY_MIGRATED_33, false)) {
            return;
        }
        if (PermissionUtils.hasRequested(Manifest.permission.READ_EXTERNAL_STORAGE)
                || PermissionUtils.hasRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.setRequests(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        }
        sp.edit().putBoolean(KEY_MIGRATED_33, true).apply();
    }

    /**
     * Records the partner of a permission that is always asked with it: images with video, and
     * write storage with read storage.
     */
    public static void setRequestForSpecialPermission(String permission) {
        if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission) || Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
            PermissionUtils.setRequests(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            PermissionUtils.setRequests(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }
}
