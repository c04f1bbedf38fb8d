/*
 * Null-tolerant text helpers: locale-independent lower-casing, regex checks for e-mail addresses
 * and 11-digit mobile numbers, and copying to the clipboard.
 */
package com.beltador.gamelib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small string helpers.
 */
public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * A mainland China mobile number: 11 digits starting with 13-19.
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static String lower(String text) {
        return text == null ? null : text.toLowerCase(Locale.ROOT);
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isChinaPhoneLegal(String text) {
        return text != null && CHINA_PHONE.matcher(text).matches();
    }

    /**
     * Puts the text on the clipboard.
     */
    public static void copyString(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed; only the text matters to whoever pastes it.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
