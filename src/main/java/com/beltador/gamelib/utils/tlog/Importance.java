package com.beltador.gamelib.utils.tlog;

/**
 * HIGH reports are always cached on failure, in the HighImportance group.
 */
public enum Importance {
    LOW, NORMAL, HIGH
}
