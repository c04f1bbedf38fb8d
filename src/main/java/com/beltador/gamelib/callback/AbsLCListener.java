package com.beltador.gamelib.callback;

/**
 * The old lifecycle listener type, kept only for DALREMEX's deprecated methods.
 */
@Deprecated
public abstract class AbsLCListener {
}
