/*
 * Routes each Window.Callback call through the hook. A matching listener runs first, and a true
 * from a dispatch listener ends the call. Object methods are answered on the proxy itself, and all
 * other calls are reflected onto the original callback.
 */
package com.beltador.gamelib.callback;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the hook's listener for a hooked Window.Callback method, then the window's original
 * callback (a dispatch listener returning true stops the event there).
 */
public class WindowCallbackInvocationHandler implements InvocationHandler {
    private final WindowCallbackHook hook;

    public WindowCallbackInvocationHandler(WindowCallbackHook hook) {
        this.hook = hook;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "dispatchTouchEvent":
                // Only a true return short-circuits; a false, or no listener at all, lets the call
                // continue to the original callback.
                if (hook.dispatchTouchEvent != null && hook.dispatchTouchEvent.dispatchTouchEvent((MotionEvent) args[0])) {
                    return true;
                }
                break;
            case "dispatchKeyEvent":
                if (hook.dispatchKeyEvent != null && hook.dispatchKeyEvent.dispatchKeyEvent((KeyEvent) args[0])) {
                    return true;
                }
                break;
            case "onContentChanged":
                if (hook.onContentChanged != null) hook.onContentChanged.onContentChanged();
                break;
            case "onWindowFocusChanged":
                if (hook.onWindowFocusChanged != null) hook.onWindowFocusChanged.onWindowFocusChanged((Boolean) args[0]);
                break;
            case "onAttachedToWindow":
                if (hook.onAttachedToWindow != null) hook.onAttachedToWindow.onAttachedToWindow();
                break;
            case "onDetachedFromWindow":
                if (hook.onDetachedFromWindow != null) hook.onDetachedFromWindow.onDetachedFromWindow();
                break;
            case "onWindowAttributesChanged":
                if (hook.onWindowAttributesChanged != null) {
                    hook.onWindowAttributesChanged.onWindowAttributesChanged((WindowManager.LayoutParams) args[0]);
                }
                break;
            default:
                break;
        }
        // Object methods go to the proxy, not to the wrapped callback: equals is identity,
        // hashCode is the identity hash, and toString names the callback.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "WindowCallbackProxy(" + hook.callback + ")";
            }
        }
        // With no original callback, a void method gets null and dispatchTouchEvent gets false, so
        // the event counts as unhandled.
        if (hook.callback == null) {
            return defaultValue(method.getReturnType());
        }
        try {
            return method.invoke(hook.callback, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the caller sees the original callback's own
            // exception.
            throw e.getCause();
        }
    }

    /**
     * Returning null for a primitive return type would make the proxy throw, so boolean, int, long
     * and float get boxed zeros; void and reference types take null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return null;
    }
}
