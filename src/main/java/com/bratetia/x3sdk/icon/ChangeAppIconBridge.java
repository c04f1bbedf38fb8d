/*
 * Switches the launcher icon by enabling one activity-alias component and disabling others through
 * PackageManager. initialize must run first: it stores the default alias and resets the
 * known-alias list to hold only that name, and addAlias then appends prefixed names. changeAppIcon
 * reports to PFCommonBridge under ChangeAppIcon, and getCurAppIcon maps the running component's
 * class name back to a short name.
 */
package com.bratetia.x3sdk.icon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.bratetia.x3sdk.common.PFCommonBridge;
import com.bratetia.x3sdk.common.SDKBuzyType;
import com.bratetia.x3sdk.common.X3Log;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class ChangeAppIconBridge {
    /**
     * Joined to names without a dot, in addAlias always and in changeAppIcon only when no dot is
     * present.
     */
    private static String aliasPrefix = "com.bratetia.x3.";
    private static String defaultActivityAliasName;
    private static ArrayList<String> aliasNames = new ArrayList<String>();
    /**
     * While false, changeAppIcon disables only the running component; once true it disables every
     * listed alias except the target.
     */
    private static boolean disableAll = false;

    public static void initialize(String defaultAliasName){
        X3Log.i("ChangeAppIconBridge", "initialize,defaultAliasName=" + defaultAliasName);
        defaultActivityAliasName = defaultAliasName;
        // After clear the list is empty, so the indexOf check below always succeeds and the
        // default name is always added.
        aliasNames.clear();
        if (aliasNames.indexOf("default") < 0)
            aliasNames.add(defaultActivityAliasName);
    }

    public static void addAlias(String aliasName){
        if (aliasNames.indexOf(aliasPrefix + aliasName) < 0)
            aliasNames.add(aliasPrefix + aliasName);
        // Set by any addAlias call and never reset, not even by initialize.
        disableAll = true;
        X3Log.i("ChangeAppIconBridge", "addAlias=" + aliasName);
    }

    public static void changeAppIcon(String aliasName){
        Activity curActivity = UnityPlayer.currentActivity;
        X3Log.i("ChangeAppIconBridge", "OriginActivityAliasName=" + aliasName);
        // Null, blank and "default" all choose the default alias; if initialize has not run that
        // is still null, and the next check returns without any callback.
        if (aliasName==null || aliasName.trim().equals("") || aliasName.equals("default"))
            aliasName = defaultActivityAliasName;
        if(curActivity==null || aliasName==null)
            return;
        // A name with no dot counts as short, so "red" becomes "com.bratetia.x3.red".
        if(!aliasName.contains("."))
            aliasName = aliasPrefix + aliasName;
        X3Log.i("ChangeAppIconBridge", "CorrectActivityAliasName=" + aliasName);
        ComponentName curComponentName = curActivity.getComponentName();
        // Asking for the icon already in use reports success (errorState 1) without touching
        // PackageManager.
        if(aliasName.equals(curComponentName.getClassName())) {
            PFCommonBridge.onAndroidCallback(SDKBuzyType.ChangeAppIcon.getValue(), 0, 1);
            X3Log.i("ChangeAppIconBridge", "change same icon,return");
            return;
        }

        PackageManager pm = curActivity.getPackageManager();
        ComponentName newComponentName = new ComponentName(curActivity, aliasName);
        try {
            // Success is reported with reportOnce true before any change, so if the target is not
            // declared the catch block follows it with a failure report (errorState 0).
            PFCommonBridge.onAndroidCallback(SDKBuzyType.ChangeAppIcon.getValue(), 0, 1, null, true);
            if (disableAll){
                for (int i = 0; i < aliasNames.size(); i++) {
                    // The target is skipped so it is not disabled just before being enabled; with
                    // aliases default, com.bratetia.x3.red and com.bratetia.x3.blue and target
                    // red, default and blue are disabled.
                    if (!aliasName.equals(aliasNames.get(i))){
                        ComponentName component = new ComponentName(curActivity, aliasNames.get(i));
                        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                }
            }
            else
                pm.setComponentEnabledSetting(curComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            // flag 2: apply the change synchronously
            pm.setComponentEnabledSetting(newComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.SYNCHRONOUS);
        } catch (IllegalArgumentException e){
            // PackageManager throws IllegalArgumentException when the named component is not
            // declared in the manifest; the current component is enabled again so the launcher
            // keeps its icon.
            pm.setComponentEnabledSetting(curComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            X3Log.e("ChangeAppIconBridge", "change icon to " + aliasName + " does not exists");
            PFCommonBridge.onAndroidCallback(SDKBuzyType.ChangeAppIcon.getValue(), 0, 0);
        }
    }

    /**
     * Returns "" when there is no activity and the default alias name unchanged. Any other name
     * loses the prefix, so "com.bratetia.x3.red" gives "red".
     */
    public static String getCurAppIcon(){
        Activity curActivity = UnityPlayer.currentActivity;
        if(curActivity == null)
            return "";
        ComponentName curComponentName = curActivity.getComponentName();
        String curAliasName = curComponentName.getClassName();
        if(curAliasName.equals(defaultActivityAliasName))
            return curAliasName;
        if(curAliasName.startsWith(aliasPrefix))
            return curAliasName.substring(aliasPrefix.length());
        else
            return curAliasName;
    }
}
