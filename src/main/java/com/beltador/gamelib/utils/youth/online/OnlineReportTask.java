package com.beltador.gamelib.utils.youth.online;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * One run reports the online seconds counted since the last successful report. The first run of a
 * periodic task only opens the count and calls doFetch (a report of 0 seconds, which fetches the
 * current limits); a stop task reports what was counted and closes the count.
 */
public abstract class OnlineReportTask implements Runnable {
    /**
     * elapsedRealtime of the last counted point, or -1 while no count is open. Shared by all tasks
     * because they count one player's online time.
     */
    private static long countFrom = -1;

    private final boolean isStop;

    public OnlineReportTask(boolean isStop) {
        this.isStop = isStop;
    }

    @Override
    public void run() {
        try {
            long online;
            synchronized (OnlineReportTask.class) {
                long now = SystemClock.elapsedRealtime();
                if (isStop) {
                    if (countFrom < 0) {
                        log("stop: no open count, nothing to report");
                        return;
                    }
                    online = TimeUnit.MILLISECONDS.toSeconds(now - countFrom);
                    countFrom = -1;
                } else if (countFrom < 0) {
                    countFrom = now;
                    online = -1;
                } else {
                    online = TimeUnit.MILLISECONDS.toSeconds(now - countFrom);
                }
            }
            if (online < 0) {
                doFetch();
            } else {
                doReport(online);
            }
        } catch (Throwable t) {
            // A throw would cancel the periodic schedule for good.
            log("report failed: %s", t);
        }
    }

    protected void doFetch() {
        doReport(0);
    }

    protected void doReport(long online) {
        log("report online=%ds, stop=%s", online, isStop);
        boolean success = onReportSuccess(online);
        if (success && online > 0 && !isStop) {
            synchronized (OnlineReportTask.class) {
                if (countFrom >= 0) {
                    countFrom += TimeUnit.SECONDS.toMillis(online);
                }
            }
        }
    }

    protected abstract boolean onReportSuccess(long online);

    protected abstract void log(String format, Object... args);
}
