package com.beltador.eki_library.log;

/**
 * One link of the PGLog output chain; also the type of the listener that PGLog.init takes.
 */
public interface LogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
