/*
 * Receives log lines as a PGLog node and hands each to one daemon thread that appends it with a
 * timestamp, so lines keep their call order and callers never wait on disk I/O.
 */
package com.beltador.gamelib.utils.logger;

import android.app.Application;
import android.util.Log;

import com.beltador.eki_library.log.LogNode;
import com.beltador.eki_library.log.PGLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Appends the SDK's debug log lines to files/dalremex/sdk.log of the app (one writer thread;
 * the file starts over when it passes 1 MB).
 */
public class FileLogListener implements LogNode {
    private static final long MAX_SIZE = 1024 * 1024;
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "dalremex-file-log");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * SimpleDateFormat is not thread-safe; it is only used from the single writer thread.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public void println(final int priority, final String tag, final String msg, final Throwable tr) {
        final Application application = PGLog.getApplication();
        // Without an application there is no files dir, so the line is dropped.
        if (application == null) return;
        // The time is taken here rather than in write, so the stamp shows when the line was logged
        // even if the queue is behind.
        final long time = System.currentTimeMillis();
        writer.execute(() -> write(application, time, priority, tag, msg, tr));
    }

    private void write(Application application, long time, int priority, String tag, String msg, Throwable tr) {
        File dir = new File(application.getFilesDir(), "dalremex");
        if (!dir.exists() && !dir.mkdirs()) return;
        File file = new File(dir, "sdk.log");
        // Checked before each line: once the file reaches 1,048,576 bytes, opening with append
        // false truncates it and that line becomes the first of the new file.
        boolean append = file.length() < MAX_SIZE;
        try (PrintWriter out = new PrintWriter(new FileWriter(file, append))) {
            out.println(format.format(new Date(time)) + " " + priority + "/" + tag + ": " + msg);
            if (tr != null) out.println(Log.getStackTraceString(tr));
        } catch (IOException e) {
            // the log file is best effort; logging the failure here would loop
        }
    }
}
