/*
 * Reports and requests Android runtime permissions, swapping between the legacy external-storage
 * permissions and the media permissions when the one asked for is not supported. Both entry points
 * first ask PermissionApiUtil whether the permission is supported, then do all their work inside
 * that callback. checkPermission fills a CheckPermissionResult with grant state, whether the
 * permission was asked before, and the OS and target SDK levels. requestPermission records the
 * permission as requested, registers a lifecycle listener keyed on a fixed request code, then asks
 * through the top activity. With closeTransformPolicy 1 no swap happens and an unsupported
 * permission yields -16.
 */
package com.beltador.gamelib.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;
import com.beltador.gamelib.utils.AppUtil;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.gamelib.utils.PermissionUtils;

public class PermissionProcessor {
    /**
     * Uses closeTransformPolicy 0, so an unsupported storage or media permission is answered
     * through its counterpart instead of failing.
     */
    public static void checkPermission(String permission, ICheckPermissionCallback callback) {
        checkPermission(0, permission, callback);
    }

    /**
     * Shared by every request; the listener below ignores results carrying any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1121; //请求码
    public static void checkPermission(int closeTransformPolicy, final String permission, final ICheckPermissionCallback callback) {
        // Runs on every check, before the support query and any hasRequested lookup below.
        PermissionRequestedTagManager.migratePermissionRequestedTagOn33();
        PermissionApiUtil.isSupported(permission, new IPermissionSupportedCallback() {
            @Override
            public void isSupported(boolean isSupported) {
                CheckPermissionResult result = new CheckPermissionResult();

                if (isSupported) {
                    PGLog.d("checkPermission: " + permission);
                    boolean hasPermission = PermissionUtils.checkPermisson(DALREMEX.getInstance().getApplication(), permission);
                    result.setResponse(hasPermission ? 1 : 0);
                    boolean hasRequested = PermissionUtils.hasRequested(permission);
                    result.setIsRequested(hasRequested ? 1 : 0);
                } else if (closeTransformPolicy == 1) {
                    PGLog.d("checkPermission: " + permission + " is not supported, because closeTransformPolicy=1");
                    result.setRet(-16);
                } else {
                    // For a legacy storage permission, the answer is read from the media
                    // permissions instead.
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        // 外部申请的是旧权限，且权限已经升级
                        PGLog.d("checkPermission: " + permission + " is upgraded");
                        // 根据新权限获取权限状态
                        boolean hasImages = PermissionUtils.checkPermisson(DALREMEX.getInstance().getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
                        boolean hasVideo = PermissionUtils.checkPermisson(DALREMEX.getInstance().getApplication(), Manifest.permission.READ_MEDIA_VIDEO);
                        // Either media permission counts as granted, matching requestPermission,
                        // which asks for images and video together.
                        if (hasImages || hasVideo) {
                            result.setResponse(1);
                        } else {
                            result.setResponse(0);
                        }
                        // Reads the flag that requestPermission sets when it upgrades a legacy
                        // request to READ_MEDIA_IMAGES, so a check after such a request reports 1.
                        boolean hasRequested = PermissionUtils.hasRequested(Manifest.permission.READ_MEDIA_IMAGES);
                        result.setIsRequested(hasRequested ? 1 : 0);
                    } else if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission) || Manifest.permission.READ_MEDIA_VIDEO.equals(permission) || Manifest.permission.READ_MEDIA_AUDIO.equals(permission)) {
                        // 外部申请的是新权限，且权限已经降级
                        PGLog.d("checkPermission: " + permission + " is downgraded");
                        // For a media permission, the answer comes from WRITE_EXTERNAL_STORAGE,
                        // the permission requestPermission asks for instead.
                        boolean hasPermission = PermissionUtils.checkPermisson(DALREMEX.getInstance().getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        result.setResponse(hasPermission ? 1 : 0);
                        boolean hasRequested = PermissionUtils.hasRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        result.setIsRequested(hasRequested ? 1 : 0);
                    } else {
                        // Permissions outside the storage/media group have no counterpart.
                        result.setRet(-16);
                    }
                }
                result.setAndroidOsSdkInt(Build.VERSION.SDK_INT);
                result.setAndroidTargetSdkVersion(AppUtil.getAppInfo().targetSdkVersion);

                // Only 0 and -16 get a message; any other ret leaves msg as CheckPermissionResult
                // sets it.
                switch (result.getRet()) {
                    case 0:
                        result.setMsg("success");
                        break;
                    case -16:
                        result.setMsg(permission + " is not supported");
                        break;
                }

                callback.callback(result);
            }
        });
    }

    /**
     * No pre-request callback, and the storage/media swap stays on.
     */
    public static void requestPermission(String permission, IPermissionGrantCallback grantCallback) {
        requestPermission(0, permission, null, grantCallback);
    }

    public static void requestPermission(int closeTransformPolicy, final String permission, final Runnable callback, final IPermissionGrantCallback grantCallback) {
        PermissionApiUtil.isSupported(permission, new IPermissionSupportedCallback() {
            @Override
            public void isSupported(boolean isSupported) {
                // Holds the permission actually requested, which may differ from the argument
                // after the swap below.
                String writePermission = permission;
                if (!isSupported) {
                    if (closeTransformPolicy == 1) {
                        PGLog.d("requestPermission: " + permission + " is not supported, because closeTransformPolicy=1");
                        if (grantCallback != null) {
                            grantCallback.result(-16);
                        }
                        return;
                    }
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        // 外部申请的是旧权限，将请求替换为新权限
                        PGLog.d("requestPermission: " + permission + " is upgraded to " + Manifest.permission.READ_MEDIA_IMAGES);
                        // Example: READ_EXTERNAL_STORAGE when unsupported becomes
                        // READ_MEDIA_IMAGES, then the request below expands to images plus video.
                        writePermission = Manifest.permission.READ_MEDIA_IMAGES;
                    } else if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission) || Manifest.permission.READ_MEDIA_VIDEO.equals(permission) || Manifest.permission.READ_MEDIA_AUDIO.equals(permission)) {
                        // 外部申请的是新权限，将请求替换为旧权限
                        PGLog.d("requestPermission: " + permission + " is downgraded to " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    } else {
                        if (grantCallback != null) {
                            grantCallback.result(-16);
                        }
                        return;
                    }
                }
                // Records the swapped name, the same one checkPermission consults through
                // hasRequested, so check and request agree on the flag.
                PermissionUtils.setRequests(writePermission);
                PermissionRequestedTagManager.setRequestForSpecialPermission(writePermission);
                String[] permissions = new String[]{writePermission};

                // Images and video are always asked for together, whichever of the two was chosen.
                if (Manifest.permission.READ_MEDIA_IMAGES.equals(writePermission) || Manifest.permission.READ_MEDIA_VIDEO.equals(writePermission)) {
                    PGLog.d("requestPermission: READ_MEDIA_IMAGES, READ_MEDIA_VIDEO is together");
                    permissions = new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO
                    };
                }

                // Runs synchronously before the listener is registered and the system request is
                // made; it never runs on the -16 paths above.
                if (callback != null) {
                    PGLog.d("requestPermission: callback1");
                    callback.run();
                }
                // Registered before the request so the result cannot arrive with no listener
                // waiting.
                DALREMEX.getInstance().addActivityLifeCycleListener(new CommonActivityLifecycleListener() {
                    @Override
                    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                        PGLog.d("requestPermission: onRequestPermissionsResult " + requestCode + " " + permissions.length + " " + grantResults.length);
                        if (requestCode != PERMISSION_REQUEST_CODE) {
                            return;
                        }
                        // Removed only once a matching result arrives, so one request triggers one
                        // grantCallback.
                        DALREMEX.getInstance().removeActivityLifeCycleListener(this);
                        // Android delivers empty arrays when the request interaction is cancelled;
                        // that case reports -2.
                        if (permissions.length > 0) {
                            // Success depends only on the first entry, so for the images/video
                            // pair it reflects READ_MEDIA_IMAGES.
                            boolean success = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                            if (grantCallback != null) {
                                grantCallback.result(success ? 0 : -1);
                            }
                        } else {
                            if (grantCallback != null) {
                                grantCallback.result(-2);
                            }
                        }
                    }
                });
                PermissionUtils.requestPermission(PcActivityManager.getTopActivity(), PERMISSION_REQUEST_CODE, permissions);
            }
        });
    }
}
