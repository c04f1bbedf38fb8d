package com.beltador.gamelib.ui.webview.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.beltador.gamelib.ui.webview.OpenWebParams;

/**
 * Builds the dialogs of the web containers and sizes their windows from OpenWebParams.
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
                dialog.setCancelable(params.isCancelable());
                dialog.setCanceledOnTouchOutside(params.isCancelable());
                return dialog;
            }
        };
    }

    /**
     * Transparent background, the dim amount, the gravity and the size: width/height in (0, 1] are
     * fractions of the screen, larger values pixels, 0 the whole screen.
     */
    public static void settingWebWindows(OpenWebParams params, Window window) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = window.getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = size(params.getWidth(), metrics.widthPixels);
        lp.height = size(params.getHeight(), metrics.heightPixels);
        lp.gravity = gravity(params.getGravity());
        lp.dimAmount = params.getDimAmount();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    private static int size(float value, int screen) {
        if (value <= 0) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (value <= 1) {
            return (int) (value * screen);
        }
        return (int) value;
    }

    private static int gravity(String gravity) {
        if ("top".equals(gravity)) {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if ("bottom".equals(gravity)) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if ("left".equals(gravity)) {
            return Gravity.START | Gravity.CENTER_VERTICAL;
        } else if ("right".equals(gravity)) {
            return Gravity.END | Gravity.CENTER_VERTICAL;
        }
        return Gravity.CENTER;
    }
}
