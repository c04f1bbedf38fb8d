/*
 * Shows and dismisses BaseDialogFragment subclasses through one FragmentManager, keeping at most
 * one instance per class. The class name serves as both the map key and the fragment tag, so show
 * and dismiss find the same instance, either from the map or, failing that, from the manager.
 * Instances are created by reflection from the class name and are shown only while not already
 * added.
 */
package com.beltador.gamelib.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.beltador.eki_library.log.PGLog;

import java.util.LinkedHashMap;

/** the FragmentCenter for {@link BaseDialogFragment}, one center can manage multiple fragment instances, but the fragment must only have one instance. */
public class DialogFragmentCenter {

    private Context mContext;
    private FragmentManager mFragmentManager;

    /**
     * Insertion-ordered map from class name to instance; entries are only ever added, never
     * removed.
     */
    private LinkedHashMap<String, BaseDialogFragment> mDialogFragments;

    public DialogFragmentCenter(FragmentActivity activity) {
        this(activity, activity.getSupportFragmentManager());
    }

    public DialogFragmentCenter(Fragment fragment, boolean forChildren) {
        this(fragment.getContext(), forChildren ? fragment.getChildFragmentManager() : fragment.getFragmentManager());
        // The check runs after the delegated constructor has already set the fields, so passing a
        // BaseDialogFragment throws rather than returning a center.
        if (fragment instanceof BaseDialogFragment) {
            throw new IllegalArgumentException("cannot create DialogFragmentCenter in BaseDialogFragment");
        }
    }

    public DialogFragmentCenter(Fragment fragment) {
        this(fragment, false);
    }

    private DialogFragmentCenter(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mDialogFragments = new LinkedHashMap<>();
    }

    public void show(Class<? extends BaseDialogFragment> clazz) {
        show(clazz, null, null);
    }

    public void show(Class<? extends BaseDialogFragment> clazz, BaseDialogFragment.StateCallback callback, Bundle args) {
        if (clazz == null || mContext == null || mFragmentManager == null) {
            return;
        }
        // Flushes pending commits first so that isAdded reflects a show just made: calling show
        // twice in a row adds the fragment once, since the second call finds it already added.
        mFragmentManager.executePendingTransactions();
        String tag = clazz.getName();
        BaseDialogFragment fragment = findFragmentByTag(tag);
        if (fragment == null) {
            try {
                // Needs a public no-argument constructor. If that fails, the call logs it and does
                // nothing.
                fragment = (BaseDialogFragment) Fragment.instantiate(mContext, tag);
            }
            catch (Exception e) { PGLog.w(e); }
            if (fragment != null) {
                try {
                    mDialogFragments.put(tag, fragment);
                }
                catch (Exception ignored) {}
            }
        }
        // The callback and arguments are replaced only when showing, so a call for a dialog that
        // is already shown changes nothing.
        if (fragment != null && !fragment.isAdded()) {
            fragment.setStateCallback(callback);
            fragment.setArguments(args);
            fragment.show(mFragmentManager, tag);
        }
    }

    public void dismiss(Class<? extends BaseDialogFragment> clazz) {
        // Needs a non-null clazz; if no instance is found, the call does nothing.
        String tag = clazz.getName();
        BaseDialogFragment fragment = findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    private BaseDialogFragment findFragmentByTag(String tag) {
        BaseDialogFragment fragment = mDialogFragments.get(tag);
        if (fragment == null && mFragmentManager != null) {
            // after the activity is recreated, the manager holds the dialog it restored
            fragment = (BaseDialogFragment) mFragmentManager.findFragmentByTag(tag);
        }
        return fragment;
    }
}
