/*
 * Captures the app's log output into a daily file in private storage and uploads that file,
 * together with device and app details, as a multipart feedback request. writeLocalLog routes
 * Logcat output to SdkLogWriter, which appends each line, trims the file once it grows too large
 * and deletes files older than a day. getLogPart later reads the same path, so uploadLog can
 * attach that file. init separately registers lifecycle callbacks once and shows a floating log
 * window over the top activity.
 */
package com.beltador.gamelib.utils.logcat;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.util.IOUtils;
import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.eki_library.model.networkTool.SimpleRequestPoster;
import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.FileUtil;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.gamelib.utils.ToastUtils;
import com.beltador.gamelib.utils.tlog.TLogUtil;
import com.beltador.log.LogWriter;
import com.beltador.log.Logcat;

import io.reactivex.functions.Consumer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LogcatUtils {

    /**
     * Non-null once init has run; it guards against registering the lifecycle callbacks twice.
     */
    private static volatile Application.ActivityLifecycleCallbacks sCallbacks;


    /**
     * Synchronized together with the null check, so concurrent calls register one
     * FloatingLifecycle. Later calls do nothing, and that includes the autoShow.
     */
    public synchronized static void init(Context context) {
        if (sCallbacks == null) {
            FloatingLifecycle floatingLifecycle = new FloatingLifecycle();
            DALREMEX.getInstance().getApplication().registerActivityLifecycleCallbacks(floatingLifecycle);
            sCallbacks = floatingLifecycle;

            LogcatFloatingWindow.autoShow(PcActivityManager.getTopActivity());
        }
    }

    public synchronized static void writeLocalLog(Context context) {
        final Logcat.Config config = Logcat.getGlobalConfig();
        // Keeps an existing SdkLogWriter, so repeated calls do not open a second writer on the
        // same file.
        if (!(config.getWriter() instanceof SdkLogWriter)) {
            config.setWriter(new SdkLogWriter(context));
        }
        Logcat.setMaxBufferSize(500);
        Logcat.start();
    }

    /**
     * Sends the params and the log part in one request. The listener gets either the returned
     * record id after a label or a failure text, and a toast shows either the success text or the
     * server's message.
     */
    public static void uploadLog(final uploadListener listener) {
        SimpleRequestPoster.commit(RetrofitClient
                .create(LogUploadApi.class)
                .upload("https://feedback.example/api/external/userFeedback/addUserFeedback", getParams(), getLogPart()),
                new Consumer<LogResult>() {
            @Override
            public void accept(LogResult logResult) throws Exception {
                if (null != listener) {
                    listener.finish(logResult.isSuccess() ? "工单号:" + logResult.getData().getId() : "上传失败");
                }
                ToastUtils.dzCenterToast(DALREMEX.getInstance().getActivity(), logResult.isSuccess()?"已上传":logResult.getMsg());
            }
        });
    }

    /**
     * Every value is turned into a string, so toRequestBody can wrap it; the memory and disk
     * figures are the TLogUtil values divided by 1024.
     */
    private static Map<String, RequestBody> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("clientid", String.valueOf(DALREMEX.getInstance().getAppId()));
        map.put("event_id", String.valueOf(DALREMEX.getInstance().getEventId()));
        map.put("plat_name", DALREMEX.getInstance().getChannel());
        map.put("plat_version", DALREMEX.getInstance().getChannelVersion());
        map.put("platform_sdk_version", BuildConfig.SDK_VERSION);
        map.put("env_url", RetrofitClient.baseUrl());
        map.put("env", "release");
        map.put("device_id", TLogUtil.Device.deviceId());
        map.put("device_type", TLogUtil.Device.os());
        map.put("os_version", TLogUtil.Device.systemVersion());
        map.put("ram", String.valueOf(TLogUtil.Memory.totalMemFormat() / 1024));
        map.put("rom", String.valueOf(TLogUtil.Disk.diskSizeFormat() / 1024));
        map.put("unuse_rom", String.valueOf(TLogUtil.Disk.diskFreeSizeFormat() / 1024));
        return toRequestBody(map);
    }

    private static Map<String, RequestBody> toRequestBody(Map<String, String> map) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        for (String key : map.keySet()) {
            // A null value is sent as an empty string, so each key still appears as a form field;
            // for example, a null channel gives plat_name with an empty body.
            RequestBody requestBody = RequestBody.create(map.get(key) == null ? "" : map.get(key), MediaType.parse("multipart/form-data"));
            requestBodyMap.put(key, requestBody);
        }
        return requestBodyMap;
    }


    /**
     * Rebuilds the name SdkLogWriter uses, Log_<appId>_<yyyyMMdd>.log in the sdk_logcat directory,
     * so an app id of 7 points to Log_7_ followed by today's eight date digits. Returns null when
     * that file does not exist or cannot be read.
     */
    private static MultipartBody.Part getLogPart() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String format = simpleDateFormat.format(new Date());
        int appId = DALREMEX.getInstance().getAppId();
        File file = new File( DALREMEX.getInstance().getActivity().getDir("sdk_logcat", Context.MODE_PRIVATE), String.format("Log_%s_%s.log", appId, format));
        PGLog.d(file.getPath() + "");
        if (file.exists()) {
            // The file as it is now: lines logged while the request is sent would change its length under it.
            try {
                RequestBody requestBody = RequestBody.create(FileUtil.read(file.getPath()), MediaType.parse("multipart/form-data"));
                return MultipartBody.Part.createFormData("logFile", file.getName(), requestBody);
            } catch (Exception e) {
                PGLog.w(e);
            }
        }
        return null;
    }



    /**
     * A LogWriter that appends lines to one file per app id and creation date. The writer is
     * opened lazily and reopened after every trim; getOutput is synchronized, so the size check,
     * the trim and the reopen happen as one step.
     */
    public static class SdkLogWriter implements LogWriter {

        private volatile BufferedWriter writer;
        private final float factor;
        /**
         * 20 MiB, or 20971520 bytes; with the default factor of 0.75 the file is trimmed once it
         * reaches 15728640 bytes.
         */
        private static final int MAX_LOG_SIZE = 20 * 1024 * 1024;
        private final File log;
        private final File logcatDir;

        public SdkLogWriter(Context context) {
            this(context, 0.75f);
        }

        /**
         * factor must lie strictly between 0 and 1, so 0 or 1 throws. It sets the trim threshold,
         * and half of that threshold caps the size that is kept.
         */
        public SdkLogWriter(Context context, float factor) {
            if (factor >= 1 || factor <= 0) {
                throw new IllegalArgumentException("factor must in (0, 1), current: " + factor);
            }
            this.factor = factor;
            logcatDir = context.getDir("sdk_logcat", Context.MODE_PRIVATE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            String format = simpleDateFormat.format(new Date());
            int appId = DALREMEX.getInstance().getAppId();
            // The date is fixed at construction, so lines keep going to the same file for as long
            // as this writer object is used.
            log = new File(logcatDir, String.format("Log_%s_%s.log", appId, format));
        }

        /**
         * Called for every line: it recreates the file if it was deleted, trims it, and opens the
         * writer only when none is open. Cleanup of old files runs only when a writer is opened,
         * which is on the first write and after each trim.
         */
        private synchronized Writer getOutput() {
            if (!log.exists()) {
                try {
                    log.createNewFile();
                } catch (IOException ignore) {

                }
            }
            // Must come before the writer check: truncFile closes the writer, so a trim forces the
            // reopen below.
            truncFile();
            if (writer != null) {
                return writer;
            }
            try {
                writer = new BufferedWriter(new FileWriter(log, true));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // clean
            File[] files = logcatDir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                // Age is measured from lastModified, and every line is flushed, so a file still
                // being written keeps a fresh time and is not deleted.
                if (!file.isDirectory() && System.currentTimeMillis() - file.lastModified() > TimeUnit.HOURS.toMillis(24)) {
                    file.delete();
                }
            }
            return writer;
        }

        /**
         * Below factor times MAX_LOG_SIZE nothing happens. Otherwise the file is rewritten to its
         * last maxSize bytes; with factor 0.75 that is at most 7864320 bytes, or half the JVM's
         * free memory if that is less, because the tail is read into one byte array.
         */
        private void truncFile() {
            if (log.length() < factor * MAX_LOG_SIZE) {
                return;
            }

            // keep only the tail of the file
            int maxSize = (int) Math.min(
                    Runtime.getRuntime().freeMemory() / 2,
                    (int) (factor * MAX_LOG_SIZE * 0.5f));

            // No append stream stays open while the file is cut and rewritten; getOutput opens a
            // new one afterwards.
            close();

            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(log, "rw");
                long startPosition = raf.length() - maxSize;
                if (startPosition < 0) {
                    return;
                }
                raf.seek(startPosition);
                byte[] bytes = new byte[maxSize];
                int len = raf.read(bytes);
                if (len < 0) {
                    return;
                }
                // setLength(0) empties the file and the write starts again at position 0, so the
                // kept tail becomes the whole file.
                raf.setLength(0);
                raf.write(bytes, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(raf);
            }
        }

        /**
         * Flushes after every line, so the length that truncFile checks, and the file that is read
         * for upload, include each line written.
         */
        @Override
        public void write(String log) {
            Writer writer = getOutput();
            if (writer != null) {
                try {
                    writer.write(log);
                    writer.write("\n");
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void close() {
            try {
                IOUtils.close(writer);
            } finally {
                writer = null;
            }
        }
    }

    /**
     * finish receives display text, either the labelled id on success or a failure message, not
     * only an id.
     */
    public  interface uploadListener{
        void finish(String logId);
    }
}
