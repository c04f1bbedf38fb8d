/*
 * Subclasses supply only the bare view; create() sets its layout params and then runs every added
 * style over it, so a style can still change those params.
 */
package com.beltador.gamelib.utils.rationale;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltador.gamelib.utils.rationale.style.RationaleStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the view of one rationale; the view carries FrameLayout.LayoutParams and the styles
 * applied, in order.
 */
public abstract class RationaleViewFactory {

    /**
     * Styles accumulate across applyStyle calls and are never cleared; the same list serves every
     * create call.
     */
    private final List<RationaleStyle> styles = new ArrayList<>();

    public RationaleViewFactory applyStyle(RationaleStyle... styles) {
        this.styles.addAll(Arrays.asList(styles));
        return this;
    }

    public final View create(Activity activity) {
        View view = onCreateView(activity);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (RationaleStyle style : styles) {
            style.apply(view);
        }
        return view;
    }

    protected abstract View onCreateView(Activity activity);

    @Override
    public String toString() {
        // E.g. "TextRationaleFactory[...]" with each style's own toString text inside the
        // brackets.
        return getClass().getSimpleName() + styles;
    }
}
