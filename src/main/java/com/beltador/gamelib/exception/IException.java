package com.beltador.gamelib.exception;

/**
 * Marks the SDK's own exceptions, so a handler can find them in a cause chain.
 */
public interface IException {
}
