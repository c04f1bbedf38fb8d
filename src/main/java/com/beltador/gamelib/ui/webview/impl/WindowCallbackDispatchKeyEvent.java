package com.beltador.gamelib.ui.webview.impl;

import android.view.KeyEvent;
import android.view.View;

import com.beltador.gamelib.callback.WindowCallbackWrapper;
import com.beltador.gamelib.ui.webview.web.WebViewLayout;

/**
 * While the overlay page is shown, BACK goes back in the page (closing it at the first page) and
 * other keys go to the page.
 */
public class WindowCallbackDispatchKeyEvent implements WindowCallbackWrapper.DispatchKeyEvent {

    private final WebViewLayout web;

    public WindowCallbackDispatchKeyEvent(WebViewLayout web) {
        this.web = web;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!web.isAttachedToWindow() || web.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                web.getBridge().back();
            }
            return true;
        }
        return web.dispatchKeyEvent(event);
    }
}
