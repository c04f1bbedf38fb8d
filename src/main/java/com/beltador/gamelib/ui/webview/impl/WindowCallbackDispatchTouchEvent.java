package com.beltador.gamelib.ui.webview.impl;

import android.view.MotionEvent;
import android.view.View;

import com.beltador.gamelib.callback.WindowCallbackWrapper;
import com.beltador.gamelib.ui.webview.web.WebViewLayout;

/**
 * While the overlay page is shown, the window's touches go to it and not to the game under it.
 */
public class WindowCallbackDispatchTouchEvent implements WindowCallbackWrapper.DispatchTouchEvent {

    private final WebViewLayout web;

    public WindowCallbackDispatchTouchEvent(WebViewLayout web) {
        this.web = web;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (web.isAttachedToWindow() && web.getVisibility() == View.VISIBLE) {
            web.dispatchTouchEvent(event);
            return true;
        }
        return false;
    }
}
