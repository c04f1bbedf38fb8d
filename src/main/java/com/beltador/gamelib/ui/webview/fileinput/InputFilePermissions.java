/*
 * Turns denied permissions into toast messages for web file input, choosing album or generic-file
 * wording from the accept type, and reports whether any message was shown.
 */
package com.beltador.gamelib.ui.webview.fileinput;

import android.Manifest;
import android.content.Context;

import com.beltador.gamelib.R;
import com.beltador.gamelib.utils.PermissionUtils;
import com.beltador.gamelib.utils.Res;
import com.beltador.gamelib.utils.ToastUtils;

import java.util.LinkedHashSet;

public class InputFilePermissions {

    public static boolean hasPermission(Context context, String permission) {
        return PermissionUtils.checkPermisson(context, permission);
    }

    /**
     * One prompt is collected per known permission into a LinkedHashSet, so duplicates collapse
     * while order is kept. For example, WRITE_EXTERNAL_STORAGE and READ_MEDIA_IMAGES with IMAGE
     * both map to the album text, which is toasted once. Returns true only when at least one toast
     * was shown.
     */
    public static boolean shouldShowTips(Context context, AcceptType acceptType, String... permissions) {
        LinkedHashSet<String> tips = new LinkedHashSet<>();
        String tip;
        for (String permission : permissions) {
            tip = getPermissionPrompt(acceptType, permission);
            if (tip != null) {
                tips.add(tip);
            }
        }
        if (tips.isEmpty()) {
            return false;
        }
        for (String tipItem : tips) {
            ToastUtils.bottomToastOnUiThread(context, tipItem);
        }
        return true;
    }

    /**
     * Returns null for a null or unrecognised permission, and the caller skips it. The three
     * storage and media permissions share one case whose wording depends on acceptType.
     */
    private static String getPermissionPrompt(AcceptType acceptType, String permission) {
        String returnStr = null;
        if (permission == null) {
            return null;
        }
        switch (permission) {
            case Manifest.permission.CAMERA: {
                returnStr = Res.getString(R.string.dalremex_webview_denie_access_camera);
                break;
            }
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.READ_MEDIA_IMAGES: {
                if (acceptType == AcceptType.IMAGE) {
                    returnStr = Res.getString(R.string.dalremex_webview_denie_access_album);
                } else {
                    returnStr = Res.getString(R.string.dalremex_webview_denie_access_file);
                }
                break;
            }
            case Manifest.permission.RECORD_AUDIO: {
                returnStr = Res.getString(R.string.dalremex_webview_denie_access_mi);
            }
        }
        return returnStr;
    }

}
