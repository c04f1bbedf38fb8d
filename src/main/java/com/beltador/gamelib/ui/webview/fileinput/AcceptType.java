/*
 * Classifies a page's accept value into one of four chooser kinds; null or anything unmatched is
 * FILE.
 */
package com.beltador.gamelib.ui.webview.fileinput;

/**
 * The kind of file a page's <input type=file accept=...> asks for.
 */
public enum AcceptType {
    IMAGE, VIDEO, AUDIO, FILE;

    public static AcceptType of(String mime) {
        if (mime == null) {
            return FILE;
        }
        // The value is trimmed and lowercased, so " IMAGE/PNG" and "photo.JPG" both count as
        // IMAGE.
        String lower = mime.trim().toLowerCase();
        if (lower.startsWith("image/") || lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".jpeg")) {
            return IMAGE;
        } else if (lower.startsWith("video/")) {
            return VIDEO;
        } else if (lower.startsWith("audio/")) {
            return AUDIO;
        }
        return FILE;
    }
}
