package com.beltador.log;

import android.os.Process;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads this process's logcat on a daemon thread, keeps the last maxBufferSize lines in memory
 * for LogcatView and hands every line to the global config's writer. Where no logcat command
 * exists (a desktop JVM) the capture ends quietly with no lines.
 */
public class Logcat {

    public static class Config {
        private volatile LogWriter writer;

        public LogWriter getWriter() {
            return writer;
        }

        public void setWriter(LogWriter writer) {
            this.writer = writer;
        }
    }

    /**
     * Told of each new line on the capture thread.
     */
    public interface Listener {
        void onLine(LogLine line);
    }

    private static final Config GLOBAL_CONFIG = new Config();
    private static final ArrayDeque<LogLine> BUFFER = new ArrayDeque<>();
    private static final CopyOnWriteArrayList<Listener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile int maxBufferSize = 500;
    private static Thread thread;
    private static volatile boolean capturing;

    public static Config getGlobalConfig() {
        return GLOBAL_CONFIG;
    }

    public static void setMaxBufferSize(int size) {
        maxBufferSize = size;
        synchronized (BUFFER) {
            trim();
        }
    }

    public static synchronized void start() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "sdk-logcat");
        thread.setDaemon(true);
        thread.start();
    }

    private static void capture() {
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime", "--pid=" + Process.myPid()});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            capturing = true;
            String line;
            while (!Thread.currentThread().isInterrupted() && (line = reader.readLine()) != null) {
                append(line);
            }
        } catch (Throwable ignore) {
            // no logcat on this system
        } finally {
            capturing = false;
            if (process != null) {
                process.destroy();
            }
            LogWriter writer = GLOBAL_CONFIG.getWriter();
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * True while a logcat process is being read. Where it is false (no logcat command), a log
     * source can feed its lines through append.
     */
    public static boolean isCapturing() {
        return capturing;
    }

    /**
     * Adds one line as if logcat had printed it.
     */
    public static void append(String line) {
        LogLine logLine = LogLine.parse(line);
        synchronized (BUFFER) {
            BUFFER.addLast(logLine);
            trim();
        }
        LogWriter writer = GLOBAL_CONFIG.getWriter();
        if (writer != null) {
            writer.write(line);
        }
        for (Listener listener : LISTENERS) {
            listener.onLine(logLine);
        }
    }

    private static void trim() {
        while (BUFFER.size() > Math.max(0, maxBufferSize)) {
            BUFFER.removeFirst();
        }
    }

    public static List<LogLine> lines() {
        synchronized (BUFFER) {
            return new ArrayList<>(BUFFER);
        }
    }

    public static void addListener(Listener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }
}
