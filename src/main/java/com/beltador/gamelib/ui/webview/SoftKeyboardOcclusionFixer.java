package com.beltador.gamelib.ui.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A view laid over the decor view does not get resized for the soft keyboard; this pads its
 * bottom by the part of the window the keyboard covers, so the focused input stays visible.
 */
public class SoftKeyboardOcclusionFixer {

    public static void fixup(Activity activity, final View view) {
        final View decor = activity.getWindow().getDecorView();
        final int basePadding = view.getPaddingBottom();
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int covered = decor.getRootView().getHeight() - visible.bottom;
                // Below a quarter of the screen it is a navigation bar, not a keyboard.
                int padding = covered > decor.getRootView().getHeight() / 4 ? covered : 0;
                if (view.getPaddingBottom() != basePadding + padding) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), basePadding + padding);
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }
}
