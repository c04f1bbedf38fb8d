/*
 * Holds small view tweaks that a caller applies to a built rationale view. The static factories
 * each return an anonymous subclass whose apply changes padding, margins or background, and whose
 * toString names the kind of tweak. Sizes given in dp are turned into pixels with the view's own
 * display density at apply time, so a style object can be reused on any screen.
 */
package com.beltador.gamelib.utils.rationale.style;

import android.view.View;
import android.view.ViewGroup;

/**
 * A change to a rationale view; sizes are in dp.
 */
public abstract class RationaleStyle {

    public abstract void apply(View view);

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0,
     * which is cast to 28.
     */
    private static int dp(View view, int value) {
        return (int) (value * view.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static RationaleStyle padding(final int left, final int top, final int right, final int bottom) {
        return new RationaleStyle() {
            @Override
            public void apply(View view) {
                view.setPadding(dp(view, left), dp(view, top), dp(view, right), dp(view, bottom));
            }

            @Override
            public String toString() {
                return "padding";
            }
        };
    }

    public static RationaleStyle margin(final int left, final int top, final int right, final int bottom) {
        return new RationaleStyle() {
            @Override
            public void apply(View view) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Margins live only in MarginLayoutParams. If the view has no layout params yet
                // (null) or plain ones, this style does nothing, so apply it after the view has a
                // parent or params. setMargins alone does not request a new layout.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).setMargins(dp(view, left), dp(view, top), dp(view, right), dp(view, bottom));
                }
            }

            @Override
            public String toString() {
                return "margin";
            }
        };
    }

    /**
     * resId must name a drawable or color resource, since setBackgroundResource resolves it at
     * apply time.
     */
    public static RationaleStyle backgroundResource(final int resId) {
        return new RationaleStyle() {
            @Override
            public void apply(View view) {
                view.setBackgroundResource(resId);
            }

            @Override
            public String toString() {
                return "background";
            }
        };
    }
}
