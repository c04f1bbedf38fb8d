package com.beltador.log;

/**
 * Receives every captured log line, in order, on the capture thread.
 */
public interface LogWriter {
    void write(String line);

    void close();
}
