/*
 * Wraps an Android Window's callback in a dynamic proxy so that optional listeners for touch, key,
 * content, focus, attach, detach and attribute events can be registered against it. getInstance
 * reads the window's current callback and keeps it in a new hook. It then builds the proxy through
 * create, with a WindowCallbackInvocationHandler that receives the hook, and installs that proxy
 * on the window. Listeners are stored in fields filled by chained setters, and removeHook nulls
 * them again while the proxy stays installed on the window. A separate static helper removes a
 * view from its parent or from the window manager.
 */
package com.beltador.gamelib.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public class WindowCallbackHook {
    public static WindowCallbackHook getInstance(Window window) {
        // The earlier callback is read before setCallback replaces it, so the hook still holds
        // what the window used before installation.
        Window.Callback oldCallback = window.getCallback();
        WindowCallbackHook windowCallbackHook = new WindowCallbackHook(oldCallback);
        Window.Callback newCallback = windowCallbackHook.create();
        window.setCallback(newCallback);
        return windowCallbackHook;
    }

    /**
     * Callback the window had before the proxy went in; it is null if the window had none.
     */
    Window.Callback callback;

    public WindowCallbackHook(Window.Callback callback) {
        this.callback = callback;
    }

    WindowCallbackWrapper.DispatchTouchEvent dispatchTouchEvent;
    WindowCallbackWrapper.DispatchKeyEvent dispatchKeyEvent;
    WindowCallbackWrapper.OnContentChanged onContentChanged;
    WindowCallbackWrapper.OnWindowFocusChanged onWindowFocusChanged;
    WindowCallbackWrapper.OnAttachedToWindow onAttachedToWindow;
    WindowCallbackWrapper.OnDetachedFromWindow onDetachedFromWindow;
    WindowCallbackWrapper.OnWindowAttributesChanged onWindowAttributesChanged;

    /**
     * Each setter returns this so listeners can be chained right after getInstance; passing null
     * simply clears that listener.
     */
    public WindowCallbackHook setDispatchTouchEvent(WindowCallbackWrapper.DispatchTouchEvent dispatchTouchEvent) {
        this.dispatchTouchEvent = dispatchTouchEvent;
        return this;
    }

    public WindowCallbackHook setDispatchKeyEvent(WindowCallbackWrapper.DispatchKeyEvent dispatchKeyEvent) {
        this.dispatchKeyEvent = dispatchKeyEvent;
        return this;
    }

    public WindowCallbackHook setOnContentChanged(WindowCallbackWrapper.OnContentChanged onContentChanged) {
        this.onContentChanged = onContentChanged;
        return this;
    }

    public WindowCallbackHook setOnWindowFocusChanged(WindowCallbackWrapper.OnWindowFocusChanged onWindowFocusChanged) {
        this.onWindowFocusChanged = onWindowFocusChanged;
        return this;
    }

    public WindowCallbackHook setOnAttachedToWindow(WindowCallbackWrapper.OnAttachedToWindow onAttachedToWindow) {
        this.onAttachedToWindow = onAttachedToWindow;
        return this;
    }

    public WindowCallbackHook setOnDetachedFromWindow(WindowCallbackWrapper.OnDetachedFromWindow onDetachedFromWindow) {
        this.onDetachedFromWindow = onDetachedFromWindow;
        return this;
    }

    public WindowCallbackHook setOnWindowAttributesChanged(WindowCallbackWrapper.OnWindowAttributesChanged onWindowAttributesChanged) {
        this.onWindowAttributesChanged = onWindowAttributesChanged;
        return this;
    }

    /**
     * Clears every listener field whose type is one of the WindowCallbackWrapper nested interfaces.
     */
    public void removeHook() {
        Field[] fields = WindowCallbackHook.class.getDeclaredFields();
        for (Field field : fields) {
            // Nested types of WindowCallbackWrapper have binary names of the outer name plus a
            // dollar sign, so this prefix matches only the listener fields and leaves the
            // Window.Callback field, typed android.view.Window$Callback, untouched.
            String typePrefix = WindowCallbackWrapper.class.getName() + "$";
            String typeName = field.getType().getName();
            if (typeName.startsWith(typePrefix)) {
                try {
                    field.set(this, null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Window.Callback create() {
        ClassLoader classLoader = getClass().getClassLoader();
        // The proxy implements only WindowCallbackWrapper, so the cast below succeeds only while
        // that interface extends Window.Callback.
        Class[] interfaces = new Class[]{WindowCallbackWrapper.class};
        WindowCallbackInvocationHandler hook = new WindowCallbackInvocationHandler(this);
        return (Window.Callback) Proxy.newProxyInstance(classLoader, interfaces, hook);
    }

    public static boolean detachFromParent(View adView) {
        ViewParent parent = adView.getParent();
        // A view inside a normal layout has a ViewGroup parent; a view added straight to the
        // window manager has some other parent or none, and falls through to the window manager
        // branch.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
            return true;
        }
        try {
            WindowManager windowManager = (WindowManager) adView.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(adView);
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }
}
