/*
 * Forwards activity results and permission results from an activity to each fragment currently
 * added to its platform FragmentManager, acting as a lifecycle listener. getFragments supplies
 * that list, using the public API on Android O and later and otherwise a reflective read of the
 * manager's mAdded field.
 */
package com.beltador.gamelib.callback.factory;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DispatchFragmentResultListener extends CommonActivityLifecycleListener {
    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        for (Fragment fragment : getFragments(activity)) {
            // Fragments that are listed but no longer added are skipped, so a detached fragment
            // never receives a result.
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        // Fragment.onRequestPermissionsResult exists only from API 23, so on older devices nothing
        // is forwarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (Fragment fragment : getFragments(activity)) {
                if (fragment.isAdded()) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    public static List<Fragment> getFragments(Activity activity) {
        return getFragments(activity.getFragmentManager());
    }

    public static List<Fragment> getFragments(FragmentManager fragmentManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return fragmentManager.getFragments();
        }
        try {
            Field field;
            // getDeclaredField searches only the concrete manager class, not its superclasses; a
            // missing field throws and ends in the empty list below.
            field = fragmentManager.getClass().getDeclaredField("mAdded");
            field.setAccessible(true);
            Object object = field.get(fragmentManager);
            if (object == null) {
                return Collections.emptyList();
            }
            if (object instanceof Collection) {
                // The field may hold either a collection or an array; in both cases a new list is
                // built, so callers never iterate the manager's own storage.
                return new ArrayList<>((Collection<Fragment>) object);
            }
            if (object.getClass().isArray()) {
                List<Fragment> fragments = new ArrayList<>();
                for (int i = 0; i < Array.getLength(object); i++) {
                    fragments.add((Fragment) Array.get(object, i));
                }
                return fragments;
            }
        } catch (Exception e) {
            // Reflection failures are logged and fall through to an empty list, so callers never
            // get null.
            PGLog.w(e);
        }
        return Collections.emptyList();
    }
}
