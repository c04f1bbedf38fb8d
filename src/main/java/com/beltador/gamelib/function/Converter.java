package com.beltador.gamelib.function;

import com.beltador.gamelib.utils.tlog.TLogReport;

/**
 * Turns a value into another, e.g. a plain log line into the form that is uploaded. The two hooks
 * run around the log generation of a TLog report.
 */
public interface Converter<T, R> {
    R apply(T t);

    default void beforeTLog(TLogReport report) {
    }

    default void afterTLog(TLogReport report) {
    }
}
