package com.beltador.gamelib.utils.tlog.provider;

import com.beltador.gamelib.utils.tlog.FieldProvider;

/**
 * Id of one log line: a new UUID on every call.
 */
public class RequestId extends FieldProvider.Provider<String> {
    public static String newId() {
        return UuidProvider.newId();
    }

    @Override
    public String get() {
        return newId();
    }
}
