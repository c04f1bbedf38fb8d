/*
 * Runs downloads for Downloader. start registers one in-memory Task per game id, saves the url and
 * dest in the database and queues the Task on a three-thread pool. Task.run streams the body into
 * dest plus ".temp" and renames it to dest when finished. A Task keeps its status and byte counts
 * in volatile fields and tells its listeners of changes; unforced notices come at most once every
 * 300 ms. The Flowables from download turn those notices into DownloadResult items. pause and
 * delete flag the Task and cancel its HTTP call. query falls back to the database row and the
 * files on disk for ids with no Task in this process.
 */
package com.beltador.gamelib.utils.download;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.ThreadPoolUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The download engine behind Downloader: plain HTTP downloads with OkHttp into "dest.temp",
 * resumed with a Range request, renamed to dest when complete. The game's id (cp_id) is kept with
 * the url and dest in AppDatabase. Tasks that fail for want of a network (or of Wi-Fi, for
 * Wi-Fi-only tasks) go to FailedTasksManager, which resubmits them when the network returns.
 */
public class FileDownloaderWrapper extends Downloader {
    /**
     * Suffix of the partial file. dest appears only after a complete transfer, so an existing dest
     * with no temp file means the download finished.
     */
    private static final String TEMP_SUFFIX = ".temp";
    /**
     * Minimum milliseconds between unforced progress notices, so a fast transfer does not flood
     * subscribers.
     */
    private static final long PROGRESS_INTERVAL = 300;
    private static final FileDownloaderWrapper INSTANCE = new FileDownloaderWrapper();

    private volatile Application application;
    private volatile OkHttpClient client;
    /**
     * At most three transfers run at once; later tasks wait in the pool's queue with PENDING
     * status. The factory makes daemon threads.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3,
            new ThreadPoolUtil.SimpleThreadFactory("download"));
    /**
     * Game id mapped to its latest Task. Finished tasks stay here, so later queries answer from
     * memory until delete removes them.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    private FileDownloaderWrapper() {
    }

    public static FileDownloaderWrapper getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        // Only the first non-null Application is kept; later calls return at once.
        if (application == null || INSTANCE.application != null) {
            return;
        }
        INSTANCE.application = application;
        FailedTasksManager.setCanAddFailedTaskOfRequiredWifi(true);
        INSTANCE.registerNetworkCallback(application);
        PGLog.d("FileDownloaderWrapper init");
    }

    private void registerNetworkCallback(Context context) {
        // registerDefaultNetworkCallback exists only from API 24; below that, this callback never
        // resumes queued failed tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return;
            }
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    PGLog.d("download: network available");
                    // Each time a default network becomes available, both failed-task queues are
                    // asked to resubmit their downloads.
                    FailedTasksManager.resumeFailedTasksOfNoLimitOnUiThread();
                    FailedTasksManager.resumeFailedTasksOfRequiredWifiOnUiThread();
                }
            });
        } catch (Exception e) {
            PGLog.w(e);
        }
    }

    /**
     * Falls back to DALREMEX's Application when init was never called, so the database and the
     * network checks have a context.
     */
    private Application app() {
        if (application == null) {
            init(DALREMEX.getInstance().getApplication());
        }
        return application;
    }

    /**
     * A client of its own with no interceptors and a 30-second read timeout, built once under this
     * object's lock.
     */
    private OkHttpClient client() {
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    private DownloadDao dao() {
        return AppDatabase.getInstance(app()).downloadDao();
    }

    @Override
    protected void check(Runnable runnable) {
        app();
        runnable.run();
    }

    @Override
    protected Flowable<DownloadResult> download(final Download download) {
        // Each subscription calls start, so subscribing again to an id that is still running
        // attaches to the same Task instead of opening a second transfer.
        return Flowable.<DownloadResult>create(e -> {
            // Serialized because notices arrive from pool threads and from pause or delete callers
            // at the same time.
            final FlowableEmitter<DownloadResult> emitter = e.serialize();
            final Task task = start(download);
            final Listener listener = t -> {
                emitter.onNext(t.toResult());
                if (t.isTerminal()) {
                    emitter.onComplete();
                }
            };
            task.listeners.add(listener);
            // Disposing the subscription only detaches this listener; the transfer keeps running.
            emitter.setCancellable(() -> task.listeners.remove(listener));
            // Emits the current state at once. For an already finished file, start returns a
            // COMPLETED task, and this first item also completes the stream.
            listener.onChange(task);
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    protected Flowable<? extends List<? extends DownloadResult>> download(final Download[] downloads) {
        return Flowable.<List<DownloadResult>>create(e -> {
            final FlowableEmitter<List<DownloadResult>> emitter = e.serialize();
            // Tasks are started in array order. A repeated id whose task is still pending or
            // running shares that one Task.
            final Task[] started = new Task[downloads.length];
            for (int i = 0; i < downloads.length; i++) {
                started[i] = start(downloads[i]);
            }
            // Every notice from any task rebuilds the whole list, so each emitted item holds one
            // result per download, in input order.
            final Listener listener = t -> {
                List<DownloadResult> list = new ArrayList<>(started.length);
                boolean allTerminal = true;
                for (Task task : started) {
                    list.add(task.toResult());
                    // The stream completes only when no task is PENDING or DOWNLOADING.
                    allTerminal &= task.isTerminal();
                }
                emitter.onNext(list);
                if (allTerminal) {
                    emitter.onComplete();
                }
            };
            for (Task task : started) {
                task.listeners.add(listener);
            }
            emitter.setCancellable(() -> {
                for (Task task : started) {
                    task.listeners.remove(listener);
                }
            });
            // The listener ignores its argument, so null is enough for the first snapshot.
            listener.onChange(null);
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    protected Flowable<DownloadResult> query(final String id) {
        // fromCallable defers the work until subscription, so the database read runs on whatever
        // scheduler the caller subscribes on.
        return Flowable.fromCallable(() -> queryOne(id));
    }

    @Override
    protected Flowable<? extends List<? extends DownloadResult>> query(final String[] ids) {
        return Flowable.fromCallable(() -> {
            List<DownloadResult> list = new ArrayList<>(ids.length);
            for (String id : ids) {
                list.add(queryOne(id));
            }
            return list;
        });
    }

    @Override
    protected Flowable<? extends List<? extends DownloadResult>> pause(final String[] ids) {
        return Flowable.fromCallable(() -> {
            // Takes the ids out of the failed-task queues first, so a returning network does not
            // restart a paused download.
            FailedTasksManager.removeTasks(ids);
            List<DownloadResult> list = new ArrayList<>(ids.length);
            for (String id : ids) {
                Task task = tasks.get(id);
                // Only a pending or running task is paused. Other ids, unknown ones included,
                // report their current state unchanged.
                if (task != null && !task.isDone()) {
                    // Setting paused under the task lock pairs with the check at the start of run,
                    // so a task still waiting in the pool exits without transferring.
                    synchronized (task) {
                        task.paused = true;
                        task.status = DownloadResult.STATUS_PAUSED;
                    }
                    // Cancelling makes a blocked read throw IOException, which run treats as a
                    // pause and ignores; the temp file stays for a resume.
                    task.cancelCall();
                    task.notifyChange(true);
                    list.add(task.toResult());
                } else {
                    list.add(queryOne(id));
                }
            }
            return list;
        });
    }

    @Override
    protected Flowable<? extends List<? extends DownloadResult>> delete(final String[] ids) {
        return Flowable.fromCallable(() -> {
            // As in pause, queued failed tasks for these ids must not be resubmitted after they
            // are deleted.
            FailedTasksManager.removeTasks(ids);
            List<DownloadResult> list = new ArrayList<>(ids.length);
            for (String id : ids) {
                list.add(deleteOne(id));
            }
            return list;
        });
    }

    private DownloadResult deleteOne(String id) {
        // The Task leaves the map and the row leaves the database, so a later query for this id
        // answers unknown.
        Task task = tasks.remove(id);
        DownloadInfo info = dao().getByCpId(id);
        if (task == null && info == null) {
            return unknown(id);
        }
        // The database row supplies url and dest first. The task supplies them only when no row
        // exists, for example for a task that ended before insertOrReplace.
        String url = info != null ? info.url : task.download.getUrl();
        String dest = info != null ? info.dest : task.download.getDest();
        if (task != null) {
            synchronized (task) {
                task.deleted = true;
                task.status = DownloadResult.STATUS_DELETED;
            }
            task.cancelCall();
            task.notifyChange(true);
            // With a live task, its own dest decides which files are removed.
            dest = task.download.getDest();
        }
        // Removes both the partial and the final file.
        if (dest != null) {
            new File(dest + TEMP_SUFFIX).delete();
            new File(dest).delete();
        }
        if (info != null) {
            dao().delete(info);
        }
        DownloadResult result = new DownloadResult();
        result.setId(id);
        result.setUrl(url);
        result.setDest(dest);
        result.setStatus(DownloadResult.STATUS_DELETED);
        return result;
    }

    /**
     * A running or finished task of this process answers from memory; otherwise the database row
     * and the files on disk tell whether the download completed or stopped part way.
     */
    private DownloadResult queryOne(String id) {
        Task task = tasks.get(id);
        if (task != null) {
            return task.toResult();
        }
        DownloadInfo info = dao().getByCpId(id);
        if (info == null) {
            return unknown(id);
        }
        DownloadResult result = new DownloadResult();
        result.setId(id);
        result.setUrl(info.url);
        result.setDest(info.dest);
        File dest = new File(info.dest);
        File temp = new File(info.dest + TEMP_SUFFIX);
        // A temp file means the transfer stopped part way. Its length is the resume point, and the
        // total is -1 because only a response reports the size.
        if (temp.exists()) {
            result.setStatus(DownloadResult.STATUS_PAUSED);
            result.setSoFarBytes(temp.length());
            result.setTotalBytes(-1);
        } else if (dest.exists()) {
            result.setStatus(DownloadResult.STATUS_COMPLETED);
            result.setSoFarBytes(dest.length());
            result.setTotalBytes(dest.length());
            result.setProgress(100);
        } else {
            // A row without files, for example after the files were removed elsewhere, reads as
            // NONE but keeps its url and dest.
            result.setStatus(DownloadResult.STATUS_NONE);
        }
        return result;
    }

    /**
     * ret -1 marks the id as not found, while status NONE keeps the result readable like any
     * missing download.
     */
    private static DownloadResult unknown(String id) {
        DownloadResult result = new DownloadResult();
        result.setId(id);
        result.setStatus(DownloadResult.STATUS_NONE);
        return Results.error(result, -1, "unknown id: " + id);
    }

    /**
     * Stored as download_id. It is a 32-bit String hash widened to long, so different url and dest
     * pairs can share a value.
     */
    private static long generateId(String url, String dest) {
        return (url + "\n" + dest).hashCode();
    }

    /**
     * Starts the download of this id unless it is already running. A finished file with the same
     * url and dest is answered as completed without a request.
     */
    private synchronized Task start(Download download) {
        // Synchronized on the engine, so two concurrent starts of one id cannot both create a
        // Task. A finished task is replaced by a new one, which is how a paused, failed or
        // completed id starts again.
        Task running = tasks.get(download.getId());
        if (running != null && !running.isDone()) {
            return running;
        }
        Task task = new Task(download);
        // Put in the map before any check, so queries and pause see the task even when start
        // returns early.
        tasks.put(download.getId(), task);
        try {
            File dest = new File(download.getDest());
            File temp = new File(download.getDest() + TEMP_SUFFIX);
            DownloadInfo info = dao().getByCpId(download.getId());
            // The shortcut needs the saved url and dest to match, a final file and no partial
            // file. With a changed url, the transfer runs, and run later deletes the old dest
            // before renaming.
            if (info != null && download.getUrl().equals(info.url) && download.getDest().equals(info.dest)
                    && dest.exists() && !temp.exists()) {
                task.soFar = dest.length();
                task.total = dest.length();
                task.status = DownloadResult.STATUS_COMPLETED;
                return task;
            }
            Application context = app();
            // With no connection, the task fails at once and is queued for resubmission instead of
            // going to the pool.
            if (!NetworkUtil.isConnected(context)) {
                task.fail("network unavailable");
                queueFailed(download);
                return task;
            }
            // A Wi-Fi-only task on mobile data waits without an error and is queued on the Wi-Fi
            // list.
            if (!download.enableMobileNetwork() && !NetworkUtil.isWifiConnected(context)) {
                task.status = DownloadResult.STATUS_WAITING_WIFI;
                FailedTasksManager.receiveFailedTaskOfRequiredWifi(download);
                return task;
            }
            info = new DownloadInfo();
            info.cpId = download.getId();
            info.downloadId = generateId(download.getUrl(), download.getDest());
            info.url = download.getUrl();
            info.dest = download.getDest();
            // The row is saved before the transfer starts, so a query in a later process still
            // finds the url and dest.
            dao().insertOrReplace(info);
            // The pool may run the task much later; run checks paused and deleted before doing
            // anything.
            executor.execute(task);
        } catch (Exception e) {
            // Database or file errors leave the task in ERROR, and subscribers get that state in
            // their first item.
            PGLog.e("download start failed", e);
            task.fail(e.toString());
        }
        return task;
    }

    private static void queueFailed(Download download) {
        // Picks the queue that matches the task's network rule: any network when mobile data is
        // allowed, otherwise Wi-Fi only.
        if (download.enableMobileNetwork()) {
            FailedTasksManager.receiveFailedTaskOfNoLimit(download);
        } else {
            FailedTasksManager.receiveFailedTaskOfRequiredWifi(download);
        }
    }

    private interface Listener {
        void onChange(Task task);
    }

    /**
     * Marks a non-success HTTP status, which run reports as ERROR without queueing the download
     * for a retry.
     */
    private static class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super("http status " + code);
        }
    }

    /**
     * An inner class, so run can use the engine's client and queueFailed. There is one instance
     * per start, reused until it reaches a done status.
     */
    private final class Task implements Runnable {
        final Download download;
        final List<Listener> listeners = new CopyOnWriteArrayList<>();
        /**
         * Written by pool threads and read by listeners and queries without locks. The task lock
         * only orders the paused and deleted checks against status writes.
         */
        volatile int status = DownloadResult.STATUS_PENDING;
        volatile long soFar;
        /**
         * -1 until a response gives a Content-Length.
         */
        volatile long total = -1;
        volatile String error;
        volatile boolean paused;
        volatile boolean deleted;
        private volatile Call call;
        /**
         * Time of the last notice, used to throttle unforced ones.
         */
        private long lastNotify;

        Task(Download download) {
            this.download = download;
            // Starts from the bytes already in the temp file (0 when there is none), so a resumed
            // task shows its old progress before run begins.
            this.soFar = new File(download.getDest() + TEMP_SUFFIX).length();
        }

        /**
         * Any status other than PENDING and DOWNLOADING counts as done, PAUSED and WAITING_WIFI
         * included, so a new start replaces such a task.
         */
        boolean isDone() {
            return status != DownloadResult.STATUS_PENDING && status != DownloadResult.STATUS_DOWNLOADING;
        }

        boolean isTerminal() {
            return isDone();
        }

        void fail(String message) {
            error = message;
            status = DownloadResult.STATUS_ERROR;
        }

        void cancelCall() {
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        DownloadResult toResult() {
            DownloadResult result = new DownloadResult();
            result.setId(download.getId());
            result.setUrl(download.getUrl());
            result.setDest(download.getDest());
            result.setStatus(status);
            result.setSoFarBytes(soFar);
            result.setTotalBytes(total);
            // The percent is computed in long arithmetic; for example, soFar 1536 of total 2048
            // gives 75, and an unknown total gives 0.
            result.setProgress(total > 0 ? (int) (soFar * 100 / total) : 0);
            if (status == DownloadResult.STATUS_ERROR) {
                // ERROR results carry ret -1 and the failure message, so the game reads them as
                // failed.
                return Results.error(result, -1, error);
            }
            return result;
        }

        void notifyChange(boolean force) {
            long now = System.currentTimeMillis();
            // An unforced notice within 300 ms of the last one is dropped; with notices due at 100
            // and 250 ms, both are silent, and one at 310 ms is sent.
            if (!force && now - lastNotify < PROGRESS_INTERVAL) {
                return;
            }
            lastNotify = now;
            for (Listener listener : listeners) {
                listener.onChange(this);
            }
        }

        @Override
        public void run() {
            File dest = new File(download.getDest());
            File temp = new File(download.getDest() + TEMP_SUFFIX);
            // Checking and setting status under the lock honours a pause that came while the task
            // waited. A pause after this point is seen by the flag checks in transfer.
            synchronized (this) {
                if (paused || deleted) {
                    return;
                }
                // Re-reads the temp length, since the file may have grown after the Task was made.
                soFar = temp.length();
                status = DownloadResult.STATUS_DOWNLOADING;
            }
            try {
                File parent = dest.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // true allows one restart from zero on a 416 answer.
                transfer(temp, true);
                // The copy loop stops quietly on pause or delete, so this check keeps a partial
                // file from being renamed to dest.
                if (paused || deleted) {
                    return;
                }
                // An older finished file is removed first, because renameTo can fail when the
                // target exists.
                if (dest.exists()) {
                    dest.delete();
                }
                if (!temp.renameTo(dest)) {
                    throw new IOException("rename failed: " + temp);
                }
                // Without a Content-Length, the total becomes the number of bytes actually
                // received.
                if (total < 0) {
                    total = soFar;
                }
                // A pause or delete that arrives after the rename still wins, and status is then
                // not set to COMPLETED.
                synchronized (this) {
                    if (paused || deleted) {
                        return;
                    }
                    status = DownloadResult.STATUS_COMPLETED;
                }
                notifyChange(true);
            } catch (IOException e) {
                // A delete cancels the call, so the read throws. The partial file is removed and
                // no ERROR is reported.
                if (deleted) {
                    temp.delete();
                    return;
                }
                // A pause also ends in an IOException here. It is not an error, and the temp file
                // stays.
                if (paused) {
                    return;
                }
                PGLog.d("download " + download.getId() + " failed: " + e);
                fail(e.getMessage() == null ? e.toString() : e.getMessage());
                notifyChange(true);
                // Failures without an HTTP status are queued to retry when the network returns. An
                // HTTP status error stays in ERROR until the id is started again.
                if (!(e instanceof HttpStatusException)) {
                    queueFailed(download);
                }
            }
        }

        /**
         * Appends to temp from its current length with a Range request; a server that answers 200
         * instead of 206 sends the whole file again, so temp is then rewritten. A 416 (the range
         * is past the end) starts once more from zero.
         */
        private void transfer(File temp, boolean mayRestart) throws IOException {
            // The resume offset is the temp length; for example, 4096 bytes on disk send Range:
            // bytes=4096-.
            long start = temp.exists() ? temp.length() : 0;
            Request.Builder builder = new Request.Builder().url(download.getUrl());
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            // Stored in the field before it executes, so cancelCall on another thread can reach
            // it.
            call = client().newCall(builder.build());
            // Covers a pause or delete that came after run's check: the call is cancelled before
            // execute, which then throws.
            if (paused || deleted) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                // The retry runs without a temp file, so it sends no Range header. mayRestart
                // false rules out any further restart.
                if (response.code() == 416 && start > 0 && mayRestart) {
                    temp.delete();
                    transfer(temp, false);
                    return;
                }
                if (!response.isSuccessful()) {
                    throw new HttpStatusException(response.code());
                }
                ResponseBody body = response.body();
                // For example, 4096 bytes saved and a 206 answer append; if the same request is
                // answered 200, start becomes 0 and temp is truncated.
                boolean append = start > 0 && response.code() == 206;
                if (!append) {
                    start = 0;
                }
                long length = body == null ? -1 : body.contentLength();
                // The Content-Length of a 206 counts only the remaining bytes, so the offset is
                // added; 4096 saved plus 6000 remaining gives 10096.
                total = length < 0 ? -1 : start + length;
                soFar = start;
                notifyChange(true);
                if (body == null) {
                    // With no body, temp is still created (or kept when appending), so the rename
                    // in run finds it.
                    new FileOutputStream(temp, append).close();
                    return;
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    // Checks paused and deleted after every read, so the loop ends within one 16
                    // KB buffer of a request.
                    while ((read = in.read(buffer)) != -1 && !paused && !deleted) {
                        out.write(buffer, 0, read);
                        soFar += read;
                        notifyChange(false);
                    }
                }
            }
        }
    }
}
