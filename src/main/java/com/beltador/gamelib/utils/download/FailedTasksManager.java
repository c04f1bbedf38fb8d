/*
 * Holds downloads that failed in two pending lists and restarts each list later as one batch: one
 * list waits for a Wi-Fi connection, the other for any connection. Every read and write of the
 * lists happens inside runnables posted to a main-looper Handler, so adds, removals and resumes
 * run one at a time on the main thread, in posting order. A receive call queues a task, a resume
 * call schedules a batch restart three seconds later, and removeTasks drops ids from both lists.
 * Resuming hands a copy of a list to FileDownloaderWrapper and then empties the list.
 */
package com.beltador.gamelib.utils.download;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FailedTasksManager {
    /**
     * Shared by every method here. Posting through it is what keeps the lists on one thread, since
     * the lists themselves have no locking.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when the delayed add runs, not when receiveFailedTaskOfRequiredWifi is called; while it
     * is false, failures that need Wi-Fi are dropped rather than queued.
     */
    private static boolean canAddFailedTaskOfRequiredWifi = false;
    private static final List<Downloader.Download> failedDownloadListOfRequiredWifi = new ArrayList<>(128);
    /**
     * One reusable instance, so removeCallbacks can find and cancel a pending resume before a new
     * one is posted.
     */
    private static final Runnable resumeFailedTasksOfRequiredWifiRunnable = new Runnable() {
        @Override
        public void run() {
            resumeFailedTasksOfRequiredWifi();
        }
    };

    /**
     * Queues a download that needs Wi-Fi. A duplicate failure for an id already queued is ignored,
     * so the list holds each id once.
     */
    static void receiveFailedTaskOfRequiredWifi(final Downloader.Download download) {
        // 延迟2秒添加任务
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!canAddFailedTaskOfRequiredWifi) {
                    PGLog.d("[receiveFailedTaskOfRequiredWifi] can not add task.");
                    return;
                }
                // An empty list means this is the first waiting task, so the pause notification is
                // shown once per batch rather than once per failure.
                if (failedDownloadListOfRequiredWifi.size() < 1) {
                    PGLog.d("[receiveFailedTaskOfRequiredWifi] download pause notification");
                    DownloadNotificationUtils.notifyPauseBecauseNetwork();
                }
                if (contains(failedDownloadListOfRequiredWifi, download.getId())) {
                    PGLog.d("[receiveFailedTaskOfRequiredWifi] already contains " + download.getId());
                    return;
                }
                PGLog.d("[receiveFailedTaskOfRequiredWifi] add " + download.getId());
                failedDownloadListOfRequiredWifi.add(download);
            }
        }, 2000);
    }

    /**
     * Debounces resumes: each call cancels the pending run and starts a new 3000 ms wait, so calls
     * at 0 s, 1 s and 2 s give one resume at 5 s.
     */
    static void resumeFailedTasksOfRequiredWifiOnUiThread() {
        PGLog.d("resumeFailedTasksOfRequiredWifiOnUiThread");
        mainHandler.removeCallbacks(resumeFailedTasksOfRequiredWifiRunnable);
        mainHandler.postDelayed(resumeFailedTasksOfRequiredWifiRunnable, 3000);
    }

    private static void resumeFailedTasksOfRequiredWifi() {
        PGLog.d("resumeFailedTasksOfRequiredWifi");
        Application application = DALREMEX.getInstance().getApplication();
        // Without Wi-Fi the list is kept unchanged, so a later resume call can still restart these
        // tasks.
        if (!NetworkUtil.isWifiConnected(application)) {
            PGLog.d("[resumeFailedTasksOfRequiredWifi] failed, because wifi is not connected.");
            return;
        }
        // Dismisses the pause notification whenever Wi-Fi is up, even when no task is waiting.
        DownloadNotificationUtils.cancel(application);
        final int size = failedDownloadListOfRequiredWifi.size();
        PGLog.d("[resumeFailedTasksOfRequiredWifi] the count of tasks is " + size);
        if (size > 0) {
            // toArray copies the list into a new array, so the clear below does not empty the
            // batch handed to the downloader. The download runs on the single RxJava scheduler,
            // and its result is not observed.
            FileDownloaderWrapper.getInstance()
                    .download(failedDownloadListOfRequiredWifi.<Downloader.Download>toArray(new Downloader.Download[0]))
                    .subscribeOn(Schedulers.single())
                    .observeOn(Schedulers.single())
                    .subscribe();
            failedDownloadListOfRequiredWifi.clear();
        }
    }

    /**
     * Takes effect for every add whose 2000 ms delay ends after this call, including adds that
     * were already posted.
     */
    static void setCanAddFailedTaskOfRequiredWifi(boolean value) {
        canAddFailedTaskOfRequiredWifi = value;
    }

    private static final List<Downloader.Download> failedDownloadListOfNoLimit = new ArrayList<>(128);
    private static final Runnable resumeFailedTasksOfNoLimitRunnable = new Runnable() {
        @Override
        public void run() {
            resumeFailedTasksOfNoLimit();
        }
    };

    /**
     * Works like the Wi-Fi variant, but the add is posted with no delay, no flag check and no
     * notification.
     */
    static void receiveFailedTaskOfNoLimit(final Downloader.Download download) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contains(failedDownloadListOfNoLimit, download.getId())) {
                    PGLog.d("[receiveFailedTaskOfNoLimit] already contains " + download.getId());
                    return;
                }
                PGLog.d("[receiveFailedTaskOfNoLimit] add " + download.getId());
                failedDownloadListOfNoLimit.add(download);
            }
        });
    }

    static void resumeFailedTasksOfNoLimitOnUiThread() {
        PGLog.d("resumeFailedTasksOfNoLimitOnUiThread");
        mainHandler.removeCallbacks(resumeFailedTasksOfNoLimitRunnable);
        mainHandler.postDelayed(resumeFailedTasksOfNoLimitRunnable, 3000);
    }

    private static void resumeFailedTasksOfNoLimit() {
        PGLog.d("resumeFailedTasksOfNoLimit");
        Application application = DALREMEX.getInstance().getApplication();
        // Any connection type is enough here, unlike the Wi-Fi list.
        if (!NetworkUtil.isConnected(application)) {
            PGLog.d("[resumeFailedTasksOfNoLimit] failed, because network is not connected.");
            return;
        }
        final int size = failedDownloadListOfNoLimit.size();
        PGLog.d("[resumeFailedTasksOfNoLimit] the count of tasks is " + size);
        if (size > 0) {
            FileDownloaderWrapper.getInstance()
                    .download(failedDownloadListOfNoLimit.<Downloader.Download>toArray(new Downloader.Download[0]))
                    .subscribeOn(Schedulers.single())
                    .observeOn(Schedulers.single())
                    .subscribe();
            failedDownloadListOfNoLimit.clear();
        }
    }

    /**
     * Linear scan comparing ids with equals, so its cost grows with the list length; a null or
     * empty list gives false.
     */
    private static boolean contains(List<Downloader.Download> downloads, String id) {
        if (downloads != null && downloads.size() > 0) {
            for (Downloader.Download download : downloads) {
                if (download.getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the ids of the given downloads into a set and removes them from both pending lists;
     * duplicate ids collapse in the set. A null or empty array does nothing and posts nothing.
     */
    static void removeTasks(final Downloader.Download[] downloads) {
        if (downloads != null && downloads.length > 0) {
            final Set<String> set = new HashSet<>(downloads.length);
            for (Downloader.Download download : downloads) {
                set.add(download.getId());
            }
            removeTasks(set);
        }
    }

    /**
     * Same as the overload for downloads, but it takes the ids directly.
     */
    static void removeTasks(final String[] ids) {
        if (ids != null && ids.length > 0) {
            final Set<String> set = new HashSet<>(ids.length);
            set.addAll(Arrays.asList(ids));
            removeTasks(set);
        }
    }

    /**
     * Runs the removal on the main thread like every other change to the lists, so it is ordered
     * after any add that was already posted and due.
     */
    private static void removeTasks(final Set<String> set) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (set != null && set.size() > 0) {
                    Iterator<Downloader.Download> iterator = failedDownloadListOfRequiredWifi.iterator();
                    while (iterator.hasNext()) {
                        Downloader.Download download = iterator.next();
                        if (set.contains(download.getId())) {
                            PGLog.d("[removeTasks] remove from failedDownloadListOfRequiredWifi: " + download.getId());
                            // Iterator.remove is needed here, because removing through the list
                            // during this loop would throw ConcurrentModificationException.
                            iterator.remove();
                        }
                    }
                    iterator = failedDownloadListOfNoLimit.iterator();
                    while (iterator.hasNext()) {
                        Downloader.Download download = iterator.next();
                        if (set.contains(download.getId())) {
                            PGLog.d("[removeTasks] remove from failedDownloadListOfNoLimit: " + download.getId());
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }
}
