package com.beltador.gamelib.exception;

/**
 * A value or a log that does not have the form the SDK expects.
 */
public class FormatException extends RuntimeException implements IException {
    public FormatException(String message) {
        super(message);
    }

    public FormatException(String format, Object... args) {
        super(String.format(format, args));
    }
}
