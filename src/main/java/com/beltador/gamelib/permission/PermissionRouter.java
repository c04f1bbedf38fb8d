/*
 * Parses the payload into a list of names and fills the result's OS and targetSdk fields. It then
 * answers early on three failures, in this order: no names (ret -4), the first unsupported name
 * (ret -16, naming it), and no top activity (ret -1). Otherwise it registers a lifecycle listener
 * for REQUEST_CODE before starting the request. When the answer arrives, the listener builds one
 * sub-result per returned permission and sends the whole result on the same path.
 */
package com.beltador.gamelib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;
import com.beltador.gamelib.utils.AppUtil;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.gamelib.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Route papersdk://api/permission/request/test: asks one or several permissions in one system
 * dialog, without substitution or rationale, and answers a CheckPermissionMultiResult.
 * Payload: {"permission":"a"} or {"permissions":["a","b"]}.
 */
public class PermissionRouter {

    /**
     * The listener drops results that carry any other code, so other permission requests passing
     * through the lifecycle callbacks are left alone.
     */
    private static final int REQUEST_CODE = 1122;

    public static void requestPermission(final String path, String json) {
        JSONObject object = JSON.parseObject(json);
        final List<String> names = new ArrayList<>();
        // A "permissions" array takes precedence, and "permission" is read only when there is no
        // array. An empty array gives no names and ends at ret -4 even when "permission" is set.
        JSONArray array = object == null ? null : object.getJSONArray("permissions");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                names.add(array.getString(i));
            }
        } else if (object != null && !TextUtils.isEmpty(object.getString("permission"))) {
            names.add(object.getString("permission"));
        }
        final CheckPermissionMultiResult result = new CheckPermissionMultiResult();
        result.setAndroidOsSdkInt(Build.VERSION.SDK_INT);
        result.setAndroidTargetSdkVersion(AppUtil.getAppInfo().targetSdkVersion);
        if (names.isEmpty()) {
            result.setRet(-4);
            result.setMsg("permission is null");
            DALREMEX.getInstance().sendCB2Unity(path, result);
            return;
        }
        // Checks every name before asking for any, so one unsupported name refuses the whole
        // request; for example, the second name of ["CAMERA","X"] stops it.
        for (String name : names) {
            if (!PermissionApiUtil.isSupported(name)) {
                result.setRet(-16);
                result.setMsg(name + " is not supported");
                DALREMEX.getInstance().sendCB2Unity(path, result);
                return;
            }
        }
        Activity activity = PcActivityManager.getTopActivity();
        if (activity == null) {
            result.setRet(-1);
            result.setMsg("activity is null");
            DALREMEX.getInstance().sendCB2Unity(path, result);
            return;
        }
        // Registered before requestPermission is called, so a listener is already in place when
        // the answer arrives.
        DALREMEX.getInstance().addActivityLifeCycleListener(new CommonActivityLifecycleListener() {
            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode != REQUEST_CODE) {
                    return;
                }
                // Removed on its first matching answer, so each call is answered once.
                DALREMEX.getInstance().removeActivityLifeCycleListener(this);
                PGLog.d("PermissionRouter: result " + permissions.length);
                List<CheckPermissionSubResult> subs = new ArrayList<>();
                // Starts false for an empty answer and is ANDed with each grant below. The overall
                // response is therefore 1 only when every returned permission was granted.
                boolean all = permissions.length > 0;
                for (int i = 0; i < permissions.length; i++) {
                    CheckPermissionSubResult sub = new CheckPermissionSubResult();
                    sub.setPermission(permissions[i]);
                    // A missing grantResults entry counts as denied.
                    boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    sub.setResponse(granted ? 1 : 0);
                    sub.setIsRequested(1);
                    all &= granted;
                    subs.add(sub);
                }
                result.multiPermissionResults = subs;
                result.setResponse(all ? 1 : 0);
                result.setIsRequested(1);
                // An empty permissions array is read as an interrupted dialog: ret -2 with
                // response 0.
                if (permissions.length == 0) {
                    result.setRet(-2);
                    result.setMsg("interrupted");
                } else {
                    result.setRet(0);
                    result.setMsg("success");
                }
                DALREMEX.getInstance().sendCB2Unity(path, result);
            }
        });
        PermissionUtils.requestPermission(activity, REQUEST_CODE, names.toArray(new String[0]));
    }
}
