package com.beltador.gamelib.ui.webview.js;

/**
 * The window (dialog, popup, toast, fragment or overlay view) that holds a web page.
 */
public interface WebWindowController {
    void close();

    void show();

    void hide();
}
