/*
 * A support DialogFragment that adds itself through a state-loss-tolerant commit and reports
 * showing and dismissal to an optional StateCallback, which should be set before show.
 */
package com.beltador.gamelib.ui.fragment;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.reflect.Field;

public class BaseDialogFragment extends DialogFragment {

    public interface StateCallback {
        void onShow(BaseDialogFragment fragment);
        void onDismiss(BaseDialogFragment fragment);
    }

    private StateCallback mStateCallback;

    public void setStateCallback(StateCallback callback) {
        mStateCallback = callback;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // show does not call super.show, so it sets DialogFragment's private mDismissed and
            // mShownByMe itself; if reflection fails, the trace is printed and the fragment is
            // still added.
            Field mDismiss = DialogFragment.class.getDeclaredField("mDismissed");
            mDismiss.setAccessible(true);
            mDismiss.set(this, false);
            Field mShownBy = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownBy.setAccessible(true);
            mShownBy.set(this, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
        if (mStateCallback != null) {
            // onShow runs right after the commit is scheduled, before the dialog is actually on
            // screen.
            mStateCallback.onShow(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mStateCallback != null) {
            mStateCallback.onDismiss(this);
        }
    }

    public void safeDismiss() {
        // Skips dismissal when the fragment is detached or its activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        dismissAllowingStateLoss();
    }
}
