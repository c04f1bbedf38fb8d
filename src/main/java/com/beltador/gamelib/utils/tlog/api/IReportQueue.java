/*
 * One method that takes a TLogReport to be queued.
 */
package com.beltador.gamelib.utils.tlog.api;

import com.beltador.gamelib.utils.tlog.TLogReport;

public interface IReportQueue {
    void enqueue(TLogReport report);
}
