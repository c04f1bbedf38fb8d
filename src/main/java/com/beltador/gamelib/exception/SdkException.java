package com.beltador.gamelib.exception;

/**
 * An error inside the SDK itself (wrong setting, reflection failure).
 */
public class SdkException extends RuntimeException implements IException {
    public SdkException(Throwable cause) {
        super(cause);
    }

    public SdkException(String format, Object... args) {
        super(args == null || args.length == 0 ? format : String.format(format, args));
    }
}
