/*
 * Gives the web containers a dialog with no title bar and a transparent window background; the
 * feature is requested in the constructor, before any content is set.
 */
package com.beltador.gamelib.ui.webview.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A title-less dialog with a transparent background for a web page.
 */
public class WebViewDialog extends Dialog {

    public WebViewDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
