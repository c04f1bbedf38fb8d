package com.beltador.gamelib.utils.rationale.factory;

import android.text.Html;

import com.beltador.gamelib.utils.rationale.RationaleViewFactory;

/**
 * Simple HTML (b, i, br, p, font...) rendered as styled text.
 */
public class HtmlRationaleFactory extends TextRationaleFactory {

    protected HtmlRationaleFactory(String html) {
        super(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    public static RationaleViewFactory create(String html) {
        return new HtmlRationaleFactory(html);
    }
}
