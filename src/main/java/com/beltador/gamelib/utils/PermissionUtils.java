/*
 * Wraps Android runtime permission checks and requests, and keeps a private SharedPreferences file
 * named "permissions" that records which permission names have been requested and their last known
 * result. requestPermission first passes each name through transformPermission, which turns a name
 * the running API level lacks into "", then asks the system and calls setRequests, which stores -1
 * for each name not yet recorded. Once registerPermissionRequestCallback has added
 * PermissionRequestCallback, it overwrites each name with its grant result. hasRequested,
 * getRequestedResult and getPermissionInfo read that store back, while getPermissionState asks
 * AppOps through transformOp instead of the package manager.
 */
package com.beltador.gamelib.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;
import com.beltador.gamelib.model.bean.PermissionInfo;

public class PermissionUtils {
    /**
     * Default request code: requestPermission without a code uses it, and handlePermissionResult
     * accepts only results carrying it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1121;
    public static final String POST_NOTIFICATION = "android.permission.POST_NOTIFICATIONS";

    /**
     * 检测是否有权限(是否被授予)
     *
     * @return true:已授权 false:被拒绝
     */
    public static boolean checkPermisson(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so any name counts as granted
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // A name the running API level lacks comes back as "", which is reported as not granted
        // rather than passed to checkSelfPermission.
        String transPermission = transformPermission(permission);
        if (TextUtils.isEmpty(transPermission)) {
            return false;
        }
        boolean checkFlag = true;
        if (ContextCompat.checkSelfPermission(context, transPermission) != PackageManager.PERMISSION_GRANTED) {
            checkFlag = false;
        }
        return checkFlag;
    }

    /**
     * 申请权限
     */
    public static void requestPermission(Activity activity, String... permissions) {
        requestPermission(activity, PERMISSION_REQUEST_CODE, permissions);
    }

    /**
     * 申请权限
     */
    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        // The transformed array keeps the caller's order and length, so a name unsupported on this
        // API level is sent to the system and recorded as "".
        String[] transPermissions = new String[permissions.length];
        for (int i = 0; i < permissions.length; ++i) {
            transPermissions[i] = transformPermission(permissions[i]);
        }

        ActivityCompat.requestPermissions(activity, transPermissions, requestCode);
        // Recording happens right after the request is sent, before any result arrives, so each
        // new name is stored with -1 until PermissionRequestCallback replaces it.
        setRequests(transPermissions);
    }

    /**
     * 跳转系统设置页面
     */
    public static void jumpSettings(Context context) {
        // When the model string contains the checked text, the general application settings screen
        // is opened; on every other device the details page for this package is opened.
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model) && model.contains("vivo X21")) {
            Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    /**
     * 通过 AppOps 检测权限是否被允许
     *
     * @return true 有(已被授予), false 没有
     */
    public static boolean getPermissionState(Context context, String permission) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            // A missing AppOps service, an unmapped permission and any API level below 19 all
            // report false, the same as a denied operation.
            if (appOpsManager == null) {
                return false;
            }
            if (TextUtils.isEmpty(transformOp(permission))) {
                return false;
            }

            // Only MODE_ALLOWED counts as granted; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all
            // return false.
            int state = appOpsManager.checkOpNoThrow(transformOp(permission), Binder.getCallingUid(),
                    context.getPackageName());
            return state == AppOpsManager.MODE_ALLOWED;
        } else {
            return false;
        }
    }

    /**
     * 检测是否需要提示授权(指的是是否跟用户强调授权的必要性)
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // The name is transformed first, so an unsupported permission is queried as "".
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, transformPermission(permission));
    }

    // Returns "" for permissions that do not exist on the running API level
    private static String transformPermission(final String perm) {
        // perm must not be null, because switching on a null String throws NullPointerException.
        // Names not listed pass through unchanged.
        String result = perm;
        switch (perm) {
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    result = "";
                }
                break;
            case "android.permission.READ_PHONE_NUMBERS":
            case "android.permission.ANSWER_PHONE_CALLS":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    result = "";
                }
                break;
            case "android.permission.BODY_SENSORS":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                    result = "";
                }
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    result = "";
                }
                break;
        }
        return result;
    }

    // Maps a permission to its AppOps operation name, "" if there is none
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String transformOp(final String perm) {
        // The outgoing calls, phone numbers and answer calls ops are only mapped from API 26.
        // Every op is treated as unknown below Android 6.0, so the @TargetApi(19) lookups below
        // only run on API 23 and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        switch (perm) {
            case "android.permission.READ_CALENDAR":
                return AppOpsManager.OPSTR_READ_CALENDAR;
            case "android.permission.WRITE_CALENDAR":
                return AppOpsManager.OPSTR_WRITE_CALENDAR;
            case "android.permission.READ_CALL_LOG":
                return AppOpsManager.OPSTR_READ_CALL_LOG;
            case "android.permission.WRITE_CALL_LOG":
                return AppOpsManager.OPSTR_WRITE_CALL_LOG;
            case "android.permission.PROCESS_OUTGOING_CALLS":
                // PROCESS_OUTGOING_CALLS, READ_PHONE_NUMBERS and ANSWER_PHONE_CALLS share this
                // pattern: below API 26 they yield "", which getPermissionState treats as not
                // allowed.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                        "" : AppOpsManager.OPSTR_PROCESS_OUTGOING_CALLS;
            case "android.permission.CAMERA":
                return AppOpsManager.OPSTR_CAMERA;
            case "android.permission.READ_CONTACTS":
                return AppOpsManager.OPSTR_READ_CONTACTS;
            case "android.permission.WRITE_CONTACTS":
                return AppOpsManager.OPSTR_WRITE_CONTACTS;
            case "android.permission.GET_ACCOUNTS":
                return AppOpsManager.OPSTR_GET_USAGE_STATS;
            case "android.permission.ACCESS_FINE_LOCATION":
                return AppOpsManager.OPSTR_FINE_LOCATION;
            case "android.permission.ACCESS_COARSE_LOCATION":
                return AppOpsManager.OPSTR_COARSE_LOCATION;
            case "android.permission.RECORD_AUDIO":
                return AppOpsManager.OPSTR_RECORD_AUDIO;
            case "android.permission.READ_PHONE_STATE":
                return AppOpsManager.OPSTR_READ_PHONE_STATE;
            case "android.permission.CALL_PHONE":
                return AppOpsManager.OPSTR_CALL_PHONE;
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                return AppOpsManager.OPSTR_ADD_VOICEMAIL;
            case "android.permission.USE_SIP":
                return AppOpsManager.OPSTR_USE_SIP;
            case "android.permission.READ_PHONE_NUMBERS":
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                        "" : AppOpsManager.OPSTR_READ_PHONE_NUMBERS;
            case "android.permission.ANSWER_PHONE_CALLS":
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                        "" : AppOpsManager.OPSTR_ANSWER_PHONE_CALLS;
            case "android.permission.BODY_SENSORS":
                return AppOpsManager.OPSTR_BODY_SENSORS;
            case "android.permission.SEND_SMS":
                return AppOpsManager.OPSTR_SEND_SMS;
            case "android.permission.RECEIVE_SMS":
                return AppOpsManager.OPSTR_RECEIVE_SMS;
            case "android.permission.READ_SMS":
                return AppOpsManager.OPSTR_READ_SMS;
            case "android.permission.RECEIVE_MMS":
                return AppOpsManager.OPSTR_RECEIVE_MMS;
            case "android.permission.RECEIVE_WAP_PUSH":
                return AppOpsManager.OPSTR_RECEIVE_WAP_PUSH;
            case "android.permission.READ_EXTERNAL_STORAGE":
                return AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE;
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE;
            default:
                return "";
        }
    }

    @Deprecated
    public static boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of grantResults is examined, so with several permissions in one
        // request this is true when the first is granted even if later ones were denied; an empty
        // result array or another request code gives false.
        return requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(int requestCode, String[] permissions, int[] grantResults) {
        return handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Opened once by getPermissionSp and shared by every read and write of requested permissions
     * in this class.
     */
    private static SharedPreferences permissionSp;

    /**
     * Created on first use, so DALREMEX's Application must be available by then.
     */
    private static SharedPreferences getPermissionSp() {
        if (permissionSp == null) {
            permissionSp = DALREMEX.getInstance().getApplication().getSharedPreferences("permissions", Context.MODE_PRIVATE);
        }
        return permissionSp;
    }

    public static PermissionInfo getPermissionInfo(String permission) {
        // The name is checked as given, without transformPermission, against the application
        // context from DALREMEX.
        boolean isGranted = ContextCompat.checkSelfPermission(DALREMEX.getInstance().getApplication(), permission)
                == PackageManager.PERMISSION_GRANTED;

        PermissionInfo permissionInfo;
        // Three cases: granted gives (true, false); not granted but already recorded gives (false,
        // false); not granted and never recorded gives (false, true).
        if (isGranted) {
            permissionInfo = new PermissionInfo(true, false);
        } else {
            if (hasRequested(permission)) {
                permissionInfo = new PermissionInfo(false, false);
            } else {
                permissionInfo = new PermissionInfo(false, true);
            }
        }
        // The requested flag is read from the same store, so it is false only in the
        // never-recorded case above.
        permissionInfo.setRequested(hasRequested(permission));
        return permissionInfo;
    }

    public static boolean hasRequested(String permission) {
        return getPermissionSp().contains(permission);
    }

    /**
     * Has the permission requested from sdk
     */
    public static boolean requestedFromSdk(String permission) {
        return hasRequested(permission);
    }

    public static int getRequestedResult(String permission) {
        // Returns -1 both for a name never recorded and for one recorded but without a result yet;
        // -1 also equals PERMISSION_DENIED, so hasRequested is needed to tell the cases apart.
        return getPermissionSp().getInt(permission, -1);
    }

    public static boolean granted(Context context, String permission) {
        return checkPermisson(context, permission);
    }

    /**
     * Should be called after requested
     */
    public static void setRequests(String... permissions) {
        // Records the names with -1, meaning requested with no result known yet.
        setRequests(-1, permissions);
    }

    public static void setRequests(int requestResult, String[] permissions) {
        if (permissions == null) {
            return;
        }
        SharedPreferences sp = getPermissionSp();
        SharedPreferences.Editor editor = sp.edit();
        for (String permission : permissions) {
            // An existing entry is never overwritten here, so a grant result already stored by
            // PermissionRequestCallback survives a later request of the same name.
            if (!sp.contains(permission)) {
                editor.putInt(permission, requestResult);
            }
        }
        // apply writes asynchronously, but the in-memory SharedPreferences sees the new keys at
        // once, so hasRequested right after this call already returns true.
        editor.apply();
    }

    public static void registerPermissionRequestCallback() {
        // Each call adds a new listener, so calling it twice makes every result get written twice.
        DALREMEX.getInstance().addActivityLifeCycleListener(new PermissionRequestCallback());
    }

    /**
     * Stores the outcome of every permission request seen through the lifecycle listeners,
     * whatever its request code.
     */
    public static class PermissionRequestCallback extends CommonActivityLifecycleListener {
        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            SharedPreferences.Editor editor = getPermissionSp().edit();
            for (int i = 0; i < permissions.length; ++i) {
                // Overwrites any -1 left by setRequests with the system result, for example 0 for
                // granted and -1 for denied; permissions and grantResults are read pairwise by
                // index.
                editor.putInt(permissions[i], grantResults[i]);
            }
            editor.apply();
        }
    }
}
