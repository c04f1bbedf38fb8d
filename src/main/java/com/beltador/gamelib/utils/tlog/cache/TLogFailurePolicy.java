/*
 * Stores logs that failed to upload and replays them later. cache writes one file per log into the
 * type's directory, named so that names sort by age, and then trims that directory to the type's
 * limit. checkFailureLog hands a resend task for each type to a single-thread executor, so resends
 * never overlap. File writes share the class lock, while resend runs without it. cache also adds
 * the type to TLogGroup, which checkFailureLog() walks.
 */
package com.beltador.gamelib.utils.tlog.cache;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.api.TlogApi;
import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.tlog.TLogThreadFactory;
import com.beltador.gamelib.utils.tlog.TLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps failed logs as JSON files under filesDir/tlog_cache/&lt;group dir&gt;/ (at most cacheCount()
 * per group, the oldest dropped first) and sends them again, oldest first, on a background thread.
 * A log the server refuses (ret != 0) is dropped; a network error stops the round and keeps the
 * rest for the next one.
 */
public class TLogFailurePolicy {
    private static final String ROOT = "tlog_cache";
    /**
     * Separates files written in the same millisecond.
     */
    private static final AtomicLong SEQ = new AtomicLong();
    /**
     * One thread with an unbounded queue. The thread may exit after 10 s idle because the static
     * block allows core thread timeout. Threads are daemons named "tlog retry-N".
     */
    private static final ExecutorService retryExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new TLogThreadFactory("tlog retry"));

    static {
        // QOSLogin (init report, active event, join/v2) is cached too, so its group is retried.
        TLogGroup.add(TLogType.QosLogin);
        ((ThreadPoolExecutor) retryExecutor).allowCoreThreadTimeOut(true);
    }

    public static void cache(TLogType type, CacheLog log) {
        if (type == null || log == null || TextUtils.isEmpty(log.getLog())) {
            PGLog.w("tlog cache skipped: no log");
            return;
        }
        if (!TLogGroup.getTLogGroup().contains(type)) {
            TLogGroup.add(type);
        }
        // Stores the type's URL query with the log so that resend rebuilds the same URL.
        log.setQueries(type.urlQueries());
        synchronized (TLogFailurePolicy.class) {
            try {
                File dir = dir(type);
                if (dir == null) return;
                dir.mkdirs();
                // For example, time 1000 and sequence 42 give "1000-000042.json". The sequence
                // wraps at 1,000,000.
                String name = String.format("%d-%06d.json", System.currentTimeMillis(), SEQ.incrementAndGet() % 1000000);
                try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                    out.write(JSON.toJSONString(log).getBytes(StandardCharsets.UTF_8));
                }
                File[] files = sorted(dir);
                // Files are sorted oldest first, so deleting the first over files drops the
                // oldest. With a limit of 50 and 52 files, over is 2. A limit below 1 counts as 1,
                // so the new file survives.
                int over = files.length - Math.max(type.cacheCount(), 1);
                for (int i = 0; i < over; i++) {
                    files[i].delete();
                }
                PGLog.d(String.format("tlog cached in %s (%d)", type.cacheDir(), Math.min(files.length, type.cacheCount())));
            } catch (Throwable e) {
                PGLog.w("tlog cache failed", e);
            }
        }
    }

    public static void checkFailureLog() {
        for (TLogType type : TLogGroup.getTLogGroup()) {
            checkFailureLog(type);
        }
    }

    public static void checkFailureLog(final TLogType type) {
        // Types that may not report are skipped, and their files stay on disk.
        if (type == null || !type.canReport()) {
            return;
        }
        // Only queues the work and returns at once.
        retryExecutor.execute(() -> resend(type));
    }

    private static void resend(TLogType type) {
        File dir = dir(type);
        if (dir == null || !dir.isDirectory()) return;
        for (File file : sorted(dir)) {
            CacheLog log;
            try {
                // Unreadable or unparsable files are deleted so they cannot block the files behind
                // them on every round.
                log = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), CacheLog.class);
            } catch (Throwable e) {
                file.delete();
                continue;
            }
            if (log == null || TextUtils.isEmpty(log.getLog())) {
                file.delete();
                continue;
            }
            // The URL is read for each file, so a changed tlog URL takes effect mid-round.
            String url = DALREMEX.getInstance().getTlogUrl();
            if (!TextUtils.isEmpty(log.getQueries())) {
                url = url + "?" + log.getQueries();
            }
            try {
                // blockingFirst waits on the retry thread until the post completes or fails.
                BaseSvrResult result = RetrofitClient.create(TlogApi.class).post(log.getHeaders(), url, log.getLog()).blockingFirst();
                if (!Results.isSuccess(result)) {
                    PGLog.w(String.format("tlog resend refused (%s), dropped: ret=%s", type.cacheDir(), result == null ? null : result.getRet()));
                }
                // The file is deleted after both a success and a refusal.
                file.delete();
            } catch (Throwable e) {
                PGLog.w("tlog resend failed, kept for later: " + e);
                // return leaves this file and every later one for the next call.
                return;
            }
        }
    }

    private static File[] sorted(File dir) {
        // listFiles returns null when the directory is missing or cannot be read, which becomes an
        // empty array.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) return new File[0];
        // Names compare as text. Timestamps with the same number of digits put them in age order.
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    private static File dir(TLogType type) {
        Context context = TLogUtil.getContext();
        String name = type.cacheDir();
        // null when there is no Context or the type has no cache directory name. Callers then skip
        // the work.
        if (context == null || TextUtils.isEmpty(name)) return null;
        return new File(new File(context.getFilesDir(), ROOT), name);
    }
}
