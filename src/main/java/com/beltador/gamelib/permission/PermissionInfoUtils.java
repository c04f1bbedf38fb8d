package com.beltador.gamelib.permission;

import android.Manifest;
import android.os.Build;

import com.beltador.gamelib.utils.PermissionUtils;

/**
 * Reads PermissionInfo for a name, taking the same OS-level substitutions as PermissionProcessor:
 * media names below 33 are read as WRITE_EXTERNAL_STORAGE, legacy storage names from 33 on as
 * READ_MEDIA_IMAGES.
 */
public class PermissionInfoUtils {

    public static void getPermissionInfo(final String permission, final IGetPermissionInfoCallback callback) {
        PermissionApiUtil.isSupported(permission, new IPermissionSupportedCallback() {
            @Override
            public void isSupported(boolean isSupported) {
                String name = permission;
                if (!isSupported) {
                    if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission) || Manifest.permission.READ_MEDIA_VIDEO.equals(permission) || Manifest.permission.READ_MEDIA_AUDIO.equals(permission)) {
                        name = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        name = Manifest.permission.READ_MEDIA_IMAGES;
                    }
                }
                callback.result(PermissionUtils.getPermissionInfo(name));
            }
        });
    }
}
