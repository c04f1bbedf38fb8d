/*
 * Stand-in for com.hjq.xtoast.XToast (github.com/getActivity/XToast, not served): a floating view
 * over an Activity's window. Only the members the SDK calls; the view is laid over the activity's
 * decor view.
 */
package com.hjq.xtoast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class XToast {

    private final Activity activity;
    private View view;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean draggable;
    private boolean showing;

    public XToast(Activity activity) {
        this.activity = activity;
    }

    public XToast setView(View view) {
        this.view = view;
        return this;
    }

    public XToast setWidth(int width) {
        this.width = width;
        return this;
    }

    public XToast setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * The view follows the finger.
     */
    public XToast setDraggable() {
        this.draggable = true;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    public XToast show() {
        if (showing || view == null) {
            return this;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(width, height));
        if (draggable) {
            // Dragging here only shifts the view's translation inside the decor view, and the
            // listener returns false so other touch handling still runs; the library instead moves
            // its own floating window.
            view.setOnTouchListener(new View.OnTouchListener() {
                private float lastX, lastY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                        v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                    }
                    return false;
                }
            });
        }
        showing = true;
        return this;
    }

    public void cancel() {
        if (!showing) {
            return;
        }
        showing = false;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
