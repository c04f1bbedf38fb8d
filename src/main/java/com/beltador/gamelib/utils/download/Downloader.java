/*
 * Bridges JSON requests from the game to a download backend and returns each outcome through
 * DALREMEX's Unity callback, keyed by the first argument of every entry point. Each entry point
 * validates its JSON and answers invalid input at once with error code -4. Otherwise it takes the
 * shared FileDownloaderWrapper, hands its work to check, and subscribes to the backend's Flowable
 * on RxJava's single scheduler. Single-item calls send the DownloadResult itself. List calls wrap
 * results under "list", and their stream errors send an empty "list". Download is the
 * fastjson-mapped request, carrying an id, a url, a destination and a mobileNetwork mode that must
 * be 0 or 1.
 */
package com.beltador.gamelib.utils.download;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.constant.JsonParams;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.utils.Results;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * The abstract methods are the backend contract, and the static methods are the game-facing entry
 * points that drive it.
 */
public abstract class Downloader {

    /**
     * The context is ignored; every caller gets the same FileDownloaderWrapper instance, so all
     * requests share one backend.
     */
    public static Downloader create(Context context) {
        return FileDownloaderWrapper.getInstance();
    }

    public static void init(Application application) {
        FileDownloaderWrapper.init(application);
    }

    /**
     * Every entry point wraps its backend call in the runnable passed here, so the backend decides
     * when that call runs.
     */
    protected abstract void check(Runnable runnable);

    /**
     * Single-download and batch variants. The batch form's emitted list is sent to Unity as one
     * "list" result.
     */
    protected abstract Flowable<DownloadResult> download(Download download);

    protected abstract Flowable<? extends List<? extends DownloadResult>> download(Download[] downloads);

    /**
     * Queries by id; the id is the same string the game supplied in Download.id.
     */
    protected abstract Flowable<DownloadResult> query(String id);

    protected abstract Flowable<? extends List<? extends DownloadResult>> query(String[] ids);

    /**
     * Pause and delete take only ids and reply with the resulting states as a list.
     */
    protected abstract Flowable<? extends List<? extends DownloadResult>> pause(String[] ids);

    protected abstract Flowable<? extends List<? extends DownloadResult>> delete(String[] ids);

    /**
     * The url parameter is used only as the Unity callback id, never as the download address,
     * which comes from the parsed Download. The id, url and dest fields must all be non-empty.
     */
    public static void downloadFile(final String url, String json) {
        final Download download = JSON.parseObject(json, Download.class);
        if (download == null || TextUtils.isEmpty(download.id)
                || TextUtils.isEmpty(download.url)
                || TextUtils.isEmpty(download.dest)) {
            BaseResult result = Results.defaultError(-4, "params error");
            DALREMEX.getInstance().sendCB2Unity(url, result);
            return;
        }
        // The field defaults to NETWORK_WIFI when the JSON omits it, so only an explicit
        // out-of-range value is rejected. For example, mobileNetwork 2 produces the message
        // "unsupported mobileNetwork:2".
        if (download != null && unsupportedNetworkType(download.getMobileNetwork())) {
            BaseResult result = Results.defaultError(-4,
                    String.format("unsupported %s:%d", "mobileNetwork", download.getMobileNetwork()));
            DALREMEX.getInstance().sendCB2Unity(url, result);
            return;
        }
        final Downloader downloader = Downloader.create(DALREMEX.getInstance().getContext());
        downloader.check(new Runnable() {
            @Override
            public void run() {
                // Subscription and delivery both run on RxJava's shared single thread, and every
                // item the Flowable emits is sent separately under the same callback id.
                downloader.download(download)
                        .subscribeOn(Schedulers.single())
                        .observeOn(Schedulers.single())
                        .subscribe(new Consumer<DownloadResult>() {
                            @Override
                            public void accept(DownloadResult downloadResult) throws Exception {
                                DALREMEX.getInstance().sendCB2Unity(url, downloadResult);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception {
                                // The error is built on a fresh DownloadResult, so a failed single
                                // download reaches Unity with the same type as a success.
                                DownloadResult result = Results.error(new DownloadResult(), t);
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        });
            }
        });
    }

    /**
     * Unlike downloadFile, the mode here comes from a top-level key and defaults to 1 (mobile).
     * Any exception while reading or parsing it, e.g. for the value "abc", leaves it at 1.
     */
    public static void downloadFiles(final String url, String json) {
        JsonParams params = JsonParams.of(json);
        int mobileNetwork = 1;
        try {
            mobileNetwork = Integer.parseInt(params.getString(Download.MOBILE_NETWORK));
        } catch (Exception e) {
            //ignore
        }
        // This error carries an empty "list" so that the caller sees the same key as on success.
        if (unsupportedNetworkType(mobileNetwork)) {
            BaseResult result = Results
                    .defaultError(-4, String.format("unsupported %s:%d", "mobileNetwork", mobileNetwork))
                    .toJson("list", Collections.emptyList());
            DALREMEX.getInstance().sendCB2Unity(url, result);
            return;
        }
        // "list" holds a JSON array of Download objects.
        final Download[] downloads = JSON.parseObject(params.getString("list"), Download[].class);
        if (downloads == null || downloads.length == 0) {
            BaseResult result = Results.defaultError(-4, "list is null");
            DALREMEX.getInstance().sendCB2Unity(url, result);
            return;
        }
        // The top-level mode overrides any per-item mobileNetwork value in the list.
        for (Download download : downloads) {
            download.setMobileNetwork(mobileNetwork);
        }
        final Downloader downloader = Downloader.create(DALREMEX.getInstance().getContext());
        downloader.check(new Runnable() {
            @Override
            public void run() {
                downloader.download(downloads)
                        .subscribeOn(Schedulers.single())
                        .observeOn(Schedulers.single())
                        .subscribe(new Consumer<List<? extends DownloadResult>>() {
                            @Override
                            public void accept(List<? extends DownloadResult> downloadResults) throws Exception {
                                // The whole batch result is sent as one callback, with the results
                                // under "list".
                                BaseResult result = Results.success().toJson("list", downloadResults);
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                BaseResult result = Results.error(new BaseResult(), throwable)
                                        .toJson("list", Collections.emptyList());
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        });
            }
        });
    }

    public static void queryFile(final String url, String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        // A null parse result and a missing key both leave id null, which is then reported as "id
        // is null".
        final String id = jsonObject == null ? null : jsonObject.getString("id");
        if (TextUtils.isEmpty(id)) {
            BaseResult result = Results.defaultError(-4, "id is null");
            DALREMEX.getInstance().sendCB2Unity(url, result);
            return;
        }
        final Downloader downloader = Downloader.create(DALREMEX.getInstance().getContext());
        downloader.check(new Runnable() {
            @Override
            public void run() {
                // Emissions are forwarded one by one, exactly as in downloadFile.
                downloader.query(id)
                        .subscribeOn(Schedulers.single())
                        .observeOn(Schedulers.single())
                        .subscribe(new Consumer<DownloadResult>() {
                            @Override
                            public void accept(DownloadResult downloadResult) throws Exception {
                                DALREMEX.getInstance().sendCB2Unity(url, downloadResult);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception {
                                DownloadResult result = Results.error(new DownloadResult(), t);
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        });
            }
        });
    }

    public static void queryFiles(final String url, String json) {
        JsonParams params = JsonParams.of(json);
        // "list" here is a JSON array of id strings; a null or empty array is rejected before the
        // backend is touched.
        final String[] ids = JSON.parseObject(params.getString("list"), String[].class);
        if (ids == null || ids.length == 0) {
            BaseResult result = Results.defaultError(-4, "list is null");
            DALREMEX.getInstance().sendCB2Unity(url, result);
            return;
        }
        final Downloader downloader = Downloader.create(DALREMEX.getInstance().getContext());
        downloader.check(new Runnable() {
            @Override
            public void run() {
                // Success and error replies follow the same "list" shape as downloadFiles.
                downloader.query(ids)
                        .subscribeOn(Schedulers.single())
                        .observeOn(Schedulers.single())
                        .subscribe(new Consumer<List<? extends DownloadResult>>() {
                            @Override
                            public void accept(List<? extends DownloadResult> downloadResults) throws Exception {
                                BaseResult result = Results.success().toJson("list", downloadResults);
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception {
                                BaseResult result = Results.error(new BaseResult(), t)
                                        .toJson("list", Collections.emptyList());
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        });
            }
        });
    }

    public static void pause(final String url, String json) {
        JsonParams params = JsonParams.of(json);
        // Same validation as queryFiles: the request needs a non-empty "list" of ids.
        final String[] ids = JSON.parseObject(params.getString("list"), String[].class);
        if (ids == null || ids.length == 0) {
            BaseResult result = Results.defaultError(-4, "list is null");
            DALREMEX.getInstance().sendCB2Unity(url, result);
            return;
        }
        final Downloader downloader = Downloader.create(DALREMEX.getInstance().getContext());
        downloader.check(new Runnable() {
            @Override
            public void run() {
                // The backend's resulting states go back under "list"; a stream error sends an
                // empty "list".
                downloader.pause(ids)
                        .subscribeOn(Schedulers.single())
                        .observeOn(Schedulers.single())
                        .subscribe(new Consumer<List<? extends DownloadResult>>() {
                            @Override
                            public void accept(List<? extends DownloadResult> downloadResults) throws Exception {
                                BaseResult result = Results.success().toJson("list", downloadResults);
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception {
                                BaseResult result = Results.error(new BaseResult(), t)
                                        .toJson("list", Collections.emptyList());
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        });
            }
        });
    }

    public static void delete(final String url, String json) {
        JsonParams params = JsonParams.of(json);
        // Same validation as queryFiles and pause.
        final String[] ids = JSON.parseObject(params.getString("list"), String[].class);
        if (ids == null || ids.length == 0) {
            BaseResult result = Results.defaultError(-4, "list is null");
            DALREMEX.getInstance().sendCB2Unity(url, result);
            return;
        }
        final Downloader downloader = Downloader.create(DALREMEX.getInstance().getContext());
        downloader.check(new Runnable() {
            @Override
            public void run() {
                // Replies use the same "list" shape as pause.
                downloader.delete(ids)
                        .subscribeOn(Schedulers.single())
                        .observeOn(Schedulers.single())
                        .subscribe(new Consumer<List<? extends DownloadResult>>() {
                            @Override
                            public void accept(List<? extends DownloadResult> downloadResults) throws Exception {
                                BaseResult result = Results.success().toJson("list", downloadResults);
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception {
                                BaseResult result = Results.error(new BaseResult(), t)
                                        .toJson("list", Collections.emptyList());
                                DALREMEX.getInstance().sendCB2Unity(url, result);
                            }
                        });
            }
        });
    }

    /**
     * Accepts only the two Download constants, so -1 or 2 returns true and the request is
     * rejected.
     */
    public static boolean unsupportedNetworkType(int mobileNetwork) {
        return mobileNetwork != Download.NETWORK_WIFI
                && mobileNetwork != Download.NETWORK_MOBILE;
    }

    /**
     * Request bean filled by fastjson; the setters return this so that code can also build one by
     * chaining.
     */
    public static class Download {

        public static final int NETWORK_WIFI = 0;
        public static final int NETWORK_MOBILE = 1;

        private String id;
        private String url;
        private String dest;
        /**
         * The serialized name matches MOBILE_NETWORK, the key downloadFiles reads at the top
         * level.
         */
        @JSONField(name = "mobileNetwork")
        private int mobileNetwork = NETWORK_WIFI;

        /**
         * The no-argument constructor lets fastjson create the bean before filling its fields.
         */
        public Download() {
        }

        /**
         * Leaves mobileNetwork at NETWORK_WIFI.
         */
        public Download(String id, String url, String dest) {
            this.id = id;
            this.url = url;
            this.dest = dest;
        }

        public String getId() {
            return id;
        }

        public Download setId(String id) {
            this.id = id;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public Download setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getDest() {
            return dest;
        }

        public Download setDest(String dest) {
            this.dest = dest;
            return this;
        }

        public int getMobileNetwork() {
            return mobileNetwork;
        }

        public Download setMobileNetwork(int mobileNetwork) {
            this.mobileNetwork = mobileNetwork;
            return this;
        }

        /**
         * True only for NETWORK_MOBILE; every other value, including unsupported ones, reads as
         * false.
         */
        public boolean enableMobileNetwork() {
            return mobileNetwork == NETWORK_MOBILE;
        }

        /**
         * Private, but still readable by the enclosing Downloader, which uses it in downloadFiles.
         */
        private static final String MOBILE_NETWORK = "mobileNetwork";
    }
}
