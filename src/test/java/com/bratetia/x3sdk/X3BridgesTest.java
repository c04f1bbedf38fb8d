/*
 * Tests the x3sdk bridges the game calls as static methods, on a DalremexUnityActivity built fresh
 * for each test. The callback registered in setUp flattens each result into
 * "type,msgId,errorState,msg,reportOnce" and appends it to results, so a test compares the whole
 * ordered list. One test drives the alert dialogs and the settings intent; the other switches
 * launcher icon aliases and reads their component states back.
 */
package com.bratetia.x3sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.bratetia.x3sdk.common.AlertType;
import com.bratetia.x3sdk.common.PFCommonBridge;
import com.bratetia.x3sdk.icon.ChangeAppIconBridge;
import com.beltador.gamelib_unity.DalremexUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The x3sdk bridges the Unity game calls directly; results come back through its PFCommonDelegate. */
@RunWith(RobolectricTestRunner.class)
public class X3BridgesTest {
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    final List<String> results = new ArrayList<>();
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DalremexUnityActivity.class).setup().get();
        PFCommonBridge.registerCallback((type, msgId, errorState, msg, reportOnce) ->
                results.add(type + "," + msgId + "," + errorState + "," + msg + "," + reportOnce));
    }

    @Test
    public void pfCommonBridgeDialogsAndSettingsAnswerTheDelegate() {
        // The three dialogs give, in order, "15,0,1,7,false" on dismiss of alert 7,
        // "18,0,0,8,false" for No on confirm 8 and "18,0,1,0,false" for the positive button of the
        // Repair alert.
        PFCommonBridge.alert("Patch ready", "Update", 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        PFCommonBridge.alertConfirm("Download now?", "Update", 8, "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PFCommonBridge.systemAlert(AlertType.Repair.getValue());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs callbacks posted by the dialogs before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("15,0,1,7,false", "18,0,0,8,false", "18,0,1,0,false"), results);

        // The settings intent opens this app's details page, with data "package:" plus the package
        // name.
        PFCommonBridge.navigateToSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void changeAppIconEnablesTheAliasTheLauncherStartsNext() {
        ChangeAppIconBridge.changeAppIcon(null); // before initialize there is no default to switch to
        ChangeAppIconBridge.initialize("com.bratetia.x3.DefaultIcon");
        ChangeAppIconBridge.addAlias("Icon1");
        ChangeAppIconBridge.addAlias("Icon2");
        ChangeAppIconBridge.changeAppIcon("Icon1");
        // Only one result is recorded across both changeAppIcon calls.
        assertEquals(Arrays.asList("4,0,1,null,true"), results);
        PackageManager pm = activity.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, "Icon1"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, "DefaultIcon"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, "Icon2"));

        // The launch intent now resolves to the enabled Icon1 alias, and an activity started from
        // it reports Icon1 as the current icon.
        Intent launch = pm.getLaunchIntentForPackage(activity.getPackageName());
        Robolectric.buildActivity(DalremexUnityActivity.class, launch).setup();
        assertEquals("Icon1", ChangeAppIconBridge.getCurAppIcon());

        // "default" switches back to the alias given to initialize and disables Icon1.
        ChangeAppIconBridge.changeAppIcon("default");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, "DefaultIcon"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, "Icon1"));
    }

    static int state(PackageManager pm, String alias) {
        // Aliases are components named com.bratetia.x3.<alias> inside package
        // com.beltador.gamelib.
        return pm.getComponentEnabledSetting(new ComponentName("com.beltador.gamelib", "com.bratetia.x3." + alias));
    }
}
