/*
 * Hosts a web page inside a DialogFragment. The launch JSON is kept in the arguments bundle, and
 * onCreateDialog builds the dialog from the given factory, or, when none was set, from a factory
 * made from that parsed JSON. A WebViewLayout becomes the dialog's content; its controller closes
 * by dismissing with state loss allowed, and shows or hides the current dialog.
 */
package com.beltador.gamelib.ui.webview.web;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.beltador.gamelib.ui.webview.OpenWebParams;
import com.beltador.gamelib.ui.webview.js.WebWindowController;

/**
 * A web page in a DialogFragment. The dialog comes from the factory (rebuilt from the parameters
 * after a re-creation); the page can close, hide and show it.
 */
public class WebDialogFragment extends DialogFragment {

    private static final String KEY_PARAMS = "params";

    private DialogFactories.DialogFactory dialogFactory;

    public WebDialogFragment() {
    }

    public void setParameters(String params) {
        // Existing arguments are reused so other entries survive; calling this again replaces only
        // the params string.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        bundle.putString(KEY_PARAMS, params);
        setArguments(bundle);
    }

    public String getParameters() {
        return getArguments() == null ? null : getArguments().getString(KEY_PARAMS);
    }

    public void setDialogFactory(DialogFactories.DialogFactory dialogFactory) {
        this.dialogFactory = dialogFactory;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String params = getParameters();
        // The factory lives only in a field, so after the system re-creates the fragment it is
        // null and is rebuilt from the saved parameters.
        if (dialogFactory == null) {
            dialogFactory = DialogFactories.createWebViewDialogFactory(JSON.parseObject(params, OpenWebParams.class));
        }
        Dialog dialog = dialogFactory.create(getActivity());
        WebViewLayout web = new WebViewLayout(getActivity(), new WebWindowController() {
            @Override
            public void close() {
                dismissAllowingStateLoss();
            }

            @Override
            public void show() {
                if (getDialog() != null) {
                    getDialog().show();
                }
            }

            @Override
            public void hide() {
                if (getDialog() != null) {
                    getDialog().hide();
                }
            }
        }, params);
        dialog.setContentView(web);
        return dialog;
    }
}
