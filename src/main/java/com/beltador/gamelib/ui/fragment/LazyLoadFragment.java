/*
 * Turns user-visible-hint changes and resume/pause into onVisible and onInvisible hooks for
 * subclasses to override; both do nothing here.
 */
package com.beltador.gamelib.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class LazyLoadFragment extends Fragment {

    private boolean mHasCreated = false;

    private boolean mVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onVisible needs a view, so a hint that arrives before the view exists is only recorded
        // in mVisible, and onResume fires it later.
        if (isVisibleToUser) {
            mVisible = true;
            if (getView() != null) {
                onVisible();
            }
        }
        else {
            mVisible = false;
            if (mHasCreated) {
                onInvisible();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHasCreated = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVisible && getView() != null) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment last marked visible reports onInvisible when paused.
        if (mVisible) {
            onInvisible();
        }
    }

    public void onVisible() {

    }

    public void onInvisible() {

    }
}
