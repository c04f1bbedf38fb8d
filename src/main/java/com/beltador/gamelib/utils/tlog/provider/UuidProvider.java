/*
 * Every call, static or through get, returns a new random UUID as 36-character hyphenated text.
 */
package com.beltador.gamelib.utils.tlog.provider;

import com.beltador.gamelib.utils.tlog.FieldProvider;

import java.util.UUID;

/**
 * A new random UUID on every call.
 */
public class UuidProvider extends FieldProvider.Provider<String> {
    public static String newId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public String get() {
        return newId();
    }
}
