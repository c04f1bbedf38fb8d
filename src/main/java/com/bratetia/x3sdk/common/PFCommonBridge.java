/*
 * Bridges calls from Unity to Android: it takes the activity from UnityPlayer, shows dialogs,
 * opens this app's system settings page and sends results back through one PFCommonDelegate stored
 * in a static field. Every result, dialog outcomes included, goes through onAndroidCallback, which
 * drops it silently until registerCallback has stored a delegate. The start mode is a plain static
 * string shared by every caller through its setter and getter.
 */
package com.bratetia.x3sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.util.Objects;

public class PFCommonBridge {
    /**
     * Static and shared, and each registerCallback call replaces it, so only the most recently
     * registered delegate receives callbacks.
     */
    public static PFCommonDelegate s_Delegate;
    /**
     * Starts as "", so getStartMode returns null only after setStartMode(null).
     */
    private static String s_StartMode = "";

    public static String getStartMode()
    {
        return s_StartMode;
    }

    public static Activity getCurrentActivity()
    {
        return UnityPlayer.currentActivity;
    }

    public static void setStartMode(String mode)
    {
        s_StartMode = mode;
    }

    /***
     * Register the java callback functions
     */
    public static void registerCallback(PFCommonDelegate delegate) {
        s_Delegate = delegate;
        X3Log.d("PFCommonDelegate", "registerCallback");
    }

    /**
     * The null check means callbacks raised before registration are dropped instead of throwing;
     * all five arguments reach the delegate unchanged.
     */
    public static void onAndroidCallback(int buzyType, int msgId, int errorState, String _msg, boolean _reportOnce) {
        if (s_Delegate != null) {
            s_Delegate.OnAndroidCallback(buzyType, msgId, errorState, _msg, _reportOnce);
        }
    }

    /**
     * Fills in false for _reportOnce.
     */
    public static void onAndroidCallback(int buzyType, int msgId, int errorState, String _msg) {
        onAndroidCallback(buzyType, msgId, errorState, _msg, false);
    }

    /**
     * Fills in "" as the message and false for _reportOnce.
     */
    public static void onAndroidCallback(int buzyType, int msgId, int errorState) {
        onAndroidCallback(buzyType, msgId,  errorState, "", false);
    }

    public static void navigateToSettings()
    {
        // If UnityPlayer has no current activity this is null, and getPackageName below throws
        // NullPointerException.
        final Activity curActivity = getCurrentActivity();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // ACTION_APPLICATION_DETAILS_SETTINGS takes a "package:" URI to choose which app's detail
        // page to open.
        intent.setData(Uri.parse("package:" + curActivity.getPackageName()));
        curActivity.startActivity(intent);
    }

    public static void alert(String msg, String title, final int tag)
    {
        // The reply is sent on dismiss, whatever closed the dialog, always with errorState 1 and
        // the tag as the message, so tag 7 arrives as "7" for the caller to match.
        new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(msg)
                             .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                 @Override
                                 public void onDismiss(DialogInterface dialogInterface) {
                                     onAndroidCallback(SDKBuzyType.Alert.getValue(), 0, 1, String.valueOf(tag));
                                 }
                             })
         .create().show();
    }

    public static void alertConfirm(String msg, String title, final int tag, String confirm, String cancel)
    {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // reply comes from a button: errorState 1 for confirm, 0 for cancel.
        new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        onAndroidCallback(SDKBuzyType.AlertConfirm.getValue(), 0, 1, String.valueOf(tag));
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onAndroidCallback(SDKBuzyType.AlertConfirm.getValue(), 0, 0, String.valueOf(tag));
                    }
                }).create().show();
    }

    public static void systemAlert(int type)
    {
        Activity curActivity = getCurrentActivity();
        Resources resources = curActivity.getResources();

        // requireNonNull throws NullPointerException when getByValue returns null for an unknown
        // type, rather than failing inside the switch.
        switch (Objects.requireNonNull(AlertType.getByValue(type)))
        {
            case Repair:
            {
                // Only Repair shows anything, a fixed confirm dialog with tag 0, so its answer
                // reaches the delegate as AlertConfirm with message "0".
                alertConfirm("弹窗测试", "", 0, "确认", "取消");
                break;
            }
            default:
                break;
        }
    }

    /**
     * X3Log.i ignores the log switch, so these lines print even when X3Log is disabled.
     */
    public static void log(String content)
    {
        X3Log.i("PFCommonDelegate", content);
    }

    public static void setBgTickActive(boolean setActive)
    {

    }

    public static void setBgTickInterval(float second)
    {

    }

    public static void setBgTickLog(boolean logOut)
    {

    }
}
