/*
 * Shows a CharSequence in a TextView as black 14 sp text; because spans in the CharSequence are
 * kept, HtmlRationaleFactory reuses this view for styled text.
 */
package com.beltador.gamelib.utils.rationale.factory;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.beltador.gamelib.utils.rationale.RationaleViewFactory;

/**
 * Plain text.
 */
public class TextRationaleFactory extends RationaleViewFactory {

    private final CharSequence text;

    protected TextRationaleFactory(CharSequence text) {
        this.text = text;
    }

    public static RationaleViewFactory create(String text) {
        return new TextRationaleFactory(text);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // A new TextView is built on each create call, so one factory can serve several
        // activities.
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        textView.setText(text);
        return textView;
    }
}
