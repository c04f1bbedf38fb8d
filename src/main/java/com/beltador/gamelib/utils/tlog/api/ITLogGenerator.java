package com.beltador.gamelib.utils.tlog.api;

import com.beltador.gamelib.utils.tlog.TLogReport;

/**
 * Builds the text of a log (before the converter runs).
 */
public interface ITLogGenerator {
    String create(TLogReport report);
}
