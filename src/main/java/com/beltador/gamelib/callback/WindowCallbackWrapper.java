package com.beltador.gamelib.callback;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * The interface of the Window.Callback proxy WindowCallbackHook installs, with one listener type
 * per hooked callback. A dispatch listener returning true consumes the event; otherwise the
 * window's original callback gets it.
 */
public interface WindowCallbackWrapper extends Window.Callback {

    interface DispatchTouchEvent {
        boolean dispatchTouchEvent(MotionEvent event);
    }

    interface DispatchKeyEvent {
        boolean dispatchKeyEvent(KeyEvent event);
    }

    interface OnContentChanged {
        void onContentChanged();
    }

    interface OnWindowFocusChanged {
        void onWindowFocusChanged(boolean hasFocus);
    }

    interface OnAttachedToWindow {
        void onAttachedToWindow();
    }

    interface OnDetachedFromWindow {
        void onDetachedFromWindow();
    }

    interface OnWindowAttributesChanged {
        void onWindowAttributesChanged(WindowManager.LayoutParams attrs);
    }
}
