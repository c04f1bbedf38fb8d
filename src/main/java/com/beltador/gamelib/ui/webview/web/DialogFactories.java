package com.beltador.gamelib.ui.webview.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.beltador.gamelib.ui.webview.OpenWebParams;

/**
 * Builds the dialogs of the web containers and sets up their windows from OpenWebParams.
 */
public class DialogFactories {

    public interface DialogFactory {
        Dialog create(Activity activity);
    }

    public static DialogFactory createWebViewDialogFactory(final OpenWebParams params) {
        return new DialogFactory() {
            @Override
            public Dialog create(Activity activity) {
                Dialog dialog = new WebViewDialog(activity);
                settingWebWindows(params, dialog.getWindow());
                return dialog;
            }
        };
    }

    /**
     * The whole screen on the cutout colour (as the "view" style), the status bar hidden unless
     * showStatusBar, the screen kept on with stayAwake.
     */
    public static void settingWebWindows(OpenWebParams params, Window window) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(params.getCutoutColor())));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (!params.isShowStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (params.isStayAwake()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
