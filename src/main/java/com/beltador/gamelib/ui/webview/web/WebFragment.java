/*
 * Hosts a web page as a plain Fragment. Its view is a WebViewLayout built from the launch JSON in
 * its arguments, and the fragment itself is that layout's window controller. Closing pops the back
 * stack down to and including the entry named WebManager.TAG_WebDialogFragment; show and hide
 * commit transactions that allow state loss.
 */
package com.beltador.gamelib.ui.webview.web;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltador.gamelib.ui.webview.WebManager;
import com.beltador.gamelib.ui.webview.js.WebWindowController;

/**
 * A web page as a Fragment over the activity's content (WebManager adds it to the decor view).
 * Closing pops it from the back stack; hide/show are fragment transactions.
 */
public class WebFragment extends Fragment implements WebWindowController {

    private static final String KEY_PARAMS = "params";

    public WebFragment() {
    }

    public void setLaunchParameters(String params) {
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        bundle.putString(KEY_PARAMS, params);
        setArguments(bundle);
    }

    public String getLaunchParameters() {
        return getArguments() == null ? null : getArguments().getString(KEY_PARAMS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebViewLayout web = new WebViewLayout(getActivity(), this, getLaunchParameters());
        // Being clickable, the layout consumes touches on its empty parts, so they do not reach
        // views under the fragment.
        web.setClickable(true);
        return web;
    }

    @Override
    public void close() {
        FragmentManager fragmentManager = getFragmentManager();
        // A fragment that is not attached has no manager, and then nothing happens.
        if (fragmentManager != null) {
            fragmentManager.popBackStack(WebManager.TAG_WebDialogFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void show() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // State loss is allowed so the change still commits after the activity has saved its
            // state.
            fragmentManager.beginTransaction().show(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void hide() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }
}
