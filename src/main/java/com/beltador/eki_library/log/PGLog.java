package com.beltador.eki_library.log;

import android.app.Application;
import android.os.Process;
import android.util.Log;

import com.beltador.log.Logcat;

import java.util.Locale;

/**
 * Logger of the SDK: every line goes through the node chain (printed to android.util.Log when the
 * chain allows it) and, in debug mode, to the listener given to init.
 */
public class PGLog {
    private static volatile boolean debug;
    private static String tag = "PGLog";
    private static Application application;
    private static LogNode logNode = new DeveloperNode();
    private static LogNode listener;

    public static void init(boolean debugModel, String logTag, LogNode logListener) {
        debug = debugModel;
        if (logTag != null) tag = logTag;
        listener = logListener;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setDebugModel(boolean debugModel) {
        debug = debugModel;
    }

    public static void setLogNode(LogNode node) {
        logNode = node;
    }

    public static void d(String msg) {
        println(Log.DEBUG, msg, null);
    }

    public static void i(String msg) {
        println(Log.INFO, msg, null);
    }

    public static void w(String msg) {
        println(Log.WARN, msg, null);
    }

    public static void w(Throwable tr) {
        println(Log.WARN, tr == null ? "null" : tr.toString(), tr);
    }

    public static void w(String msg, Throwable tr) {
        println(Log.WARN, msg, tr);
    }

    public static void e(String msg) {
        println(Log.ERROR, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        println(Log.ERROR, msg, tr);
    }

    private static void println(int priority, String msg, Throwable tr) {
        LogNode node = logNode;
        if (node != null) node.println(priority, tag, msg, tr);
        LogNode l = listener;
        if (debug && l != null) l.println(priority, tag, msg, tr);
    }

    /**
     * Prints when debug mode is on, then hands the line to the next node.
     */
    public static class DeveloperNode implements LogNode {
        private LogNode next;

        public void setNext(LogNode next) {
            this.next = next;
        }

        public boolean shouldPrintLog(int priority, String tag, String msg, Throwable tr) {
            return debug;
        }

        @Override
        public void println(int priority, String tag, String msg, Throwable tr) {
            if (!shouldPrintLog(priority, tag, msg, tr)) return;
            Log.println(priority, tag, msg == null ? "null" : msg);
            // Where no logcat process is read (a desktop JVM), the printed lines feed the log tool.
            if (!Logcat.isCapturing()) {
                Logcat.append(String.format(Locale.US, "%tm-%<td %<tH:%<tM:%<tS.%<tL %5d %5d %c %s: %s", System.currentTimeMillis(),
                        Process.myPid(), Process.myTid(), "VVVDIWEA".charAt(Math.max(0, Math.min(7, priority))), tag, msg));
            }
            if (next != null) next.println(priority, tag, msg, tr);
        }
    }
}
