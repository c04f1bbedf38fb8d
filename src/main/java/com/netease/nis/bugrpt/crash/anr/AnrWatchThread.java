/*
 * A watchdog thread that posts HeartbeatTask to the main looper every pollIntervalMs. If tickCount
 * has not moved after the sleep, the main thread is taken as blocked. The thread then watches the
 * modification time of traces.txt against the time recorded at construction. On the first change
 * it hands the file to AnrMonitor and ends.
 */
package com.netease.nis.bugrpt.crash.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.bugrpt.util.ThreadUtil;

import java.io.File;

/**
 *
 * thread to detect anr
 *
 */
public final class AnrWatchThread extends Thread {

    private static final String TRACE_FILE = "/data/anr/traces.txt";
    private static final int POLL_INTERVAL_MS = 5000;
    private static final int FILE_WAIT_MS = 20000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ignoreDebugger = false;

    /**
     * volatile because HeartbeatTask writes it on the main thread while this thread reads it.
     */
    volatile int tickCount = 0;
    private final Runnable tickTask = new HeartbeatTask(this);
    private AnrMonitor monitor = null;
    /**
     * Set once at construction; 0 when the file was missing, in which case traceFileChanged never
     * returns true.
     */
    private long origTraceTime = 0;

    private int pollIntervalMs;

    public AnrWatchThread(AnrMonitor monitor) {
        this.monitor = monitor;
        pollIntervalMs = POLL_INTERVAL_MS;
        origTraceTime = getTraceFileTime();
    }

    private static long getTraceFileTime() {
        long time = 0;
        File file = new File(TRACE_FILE);
        if (file.exists()) {
            time = file.lastModified();
        }
        return time;
    }

    private static boolean canReadTraceFile() {
        File file = new File(TRACE_FILE);
        return file.exists() ? file.canRead() : false;
    }

    @SuppressWarnings("unused")
    private AnrWatchThread setPollInterval(int pollInterval) {
        this.pollIntervalMs = pollInterval;
        return this;
    }

    @SuppressWarnings("unused")
    private AnrWatchThread setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
        return this;
    }

    @Override
    public final void run() {
        // Without a readable traces.txt the thread ends at once and no heartbeat runs.
        if (!canReadTraceFile()) {
            return;
        }

        setName("|ANR-WatchThread|");

        while (!isInterrupted()) {
            int originalTickCount = tickCount;
            mainHandler.post(tickTask);
            ThreadUtil.sleep(pollIntervalMs);

            // While a debugger is attached, a stall is ignored unless ignoreDebugger is set,
            // because a paused main thread also stops ticks.
            if (tickCount == originalTickCount && (ignoreDebugger || !Debug.isDebuggerConnected())) {
                // main thread did not respond, check every 500ms
                // whether the trace file changed, up to 42 times
                boolean biofile_changed = false;
                for (int i = 0; i <= 41; i++) {
                    if (traceFileChanged()) {
                        // trace file updated, hand it to AnrMonitor
                        biofile_changed = true;
                        break;
                    }
                    ThreadUtil.sleep(500);
                }

                if (biofile_changed && monitor != null) {
                    monitor.handleTraceChanged(TRACE_FILE);
                }

                // After one reported change the thread exits for good. If nothing changed within
                // the roughly 21 s window, the heartbeat loop resumes.
                if (biofile_changed) {
                    return;
                }
            }
        }
    }

    private boolean traceFileChanged() {
        long time = getTraceFileTime();
        // All three conditions are needed: the file exists now, it existed at construction, and
        // its time moved.
        if ((time != 0) && (origTraceTime != 0) && (time != origTraceTime)) {
            new StringBuilder("trace file changed:").append(time).append(" orig:").append(origTraceTime);
            return true;
        }

        new StringBuilder("current:").append(time).append(" orig:").append(origTraceTime);
        return false;
    }
}
