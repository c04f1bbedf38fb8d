/*
 * Runs a Geetest captcha check as an RxJava Observable that emits JiYanEvent results. build()
 * calls create(), which first asks the server through captchaInit whether a challenge is needed.
 * An error or a pass becomes an event at once; otherwise the raw response is kept in data and the
 * observable subscribes to itself on the main thread. subscribeActual then configures the SDK and
 * hands control to JiYanObserver, which feeds data to the SDK, verifies the answer through
 * captchaVerify and turns the SDK callbacks into events. When the Geetest classes are absent, a
 * default JiYanEvent is emitted and nothing else happens.
 */
package com.beltador.gamelib.utils.risk.geetest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.geetest.sdk.GT3LoadImageView;
import com.geetest.sdk.utils.GT3ServiceNode;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.gamelib.model.api.UserApi;
import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.model.bean.result.CaptchaInitResult;
import com.beltador.gamelib.model.event.JiYanEvent;
import com.beltador.gamelib.utils.Results;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;

public class JiYanObservable extends Observable<JiYanEvent> {
    private final String channel;
    private final String nid;
    private final String account;
    private final String phone;
    private final String extra;
    private final int handle;
    /**
     * Set from the builder, then replaced in create() by the captchaInit response; onButtonClick
     * reads it as the SDK's first-step JSON.
     */
    private String data;
    private Context context;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        /**
         * Default channel; setChannel overrides it.
         */
        public static final String CHANNEL = "3";
        private final Context context;
        private String channel = CHANNEL;
        private String nid;
        private String account;
        private String phone;
        private String extra;
        private int handle;
        private String data;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setNid(String nid) {
            this.nid = nid;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setHandle(int handle) {
            this.handle = handle;
            return this;
        }

        public Observable<JiYanEvent> build() {
            // Each call builds a new instance, so each returned Observable has its own set of
            // fields.
            return new JiYanObservable(this).create();
        }


    }

    private JiYanObservable(Builder builder) {
        this.context = builder.context;
        this.channel = builder.channel;
        this.nid = builder.nid;
        this.account = builder.account;
        this.phone = builder.phone;
        this.extra = builder.extra;
        this.handle = builder.handle;
        this.data = builder.data;
    }

    private Observable<JiYanEvent> create() {
        // Lets apps without the Geetest SDK still run the flow; the check looks the class up by
        // name.
        if (!JiYanUtil.hasGeetestEnv()) {
            return Observable.just(new JiYanEvent());
        }
        // The request runs on an io thread and its result is handled on the main thread.
        return RetrofitClient.create(UserApi.class).captchaInit(channel, nid, account, phone, extra, handle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    CaptchaInitResult result = JSON.parseObject(data, CaptchaInitResult.class);
                    // On a server error the event takes the result through Results.assign, and no
                    // dialog is shown.
                    if (Results.isError(result)) {
                        JiYanEvent event = new JiYanEvent();
                        Results.assign(event, result);
                        return Observable.just(event);
                    }
                    // When the server reports pass, a default event is emitted without any captcha
                    // dialog.
                    if (result.pass) {
                        return Observable.just(new JiYanEvent());
                    }
                    // Must be stored before subscribing, because onButtonClick reads it once the
                    // SDK flow starts.
                    this.data = data;
                    // Returns this observable, so subscribing to the chain ends in subscribeActual
                    // on the main thread, where the SDK's views are built.
                    return subscribeOn(AndroidSchedulers.mainThread());
                });
    }

    /**
     * Created anew on each subscription, so a second subscribe replaces these fields.
     */
    private GT3GeetestUtils utils;

    private GT3ConfigBean bean;

    @Override
    protected void subscribeActual(Observer<? super JiYanEvent> observer) {
        utils = new GT3GeetestUtils(context);
        bean = new GT3ConfigBean();
        bean.setPattern(1);
        // set null when use default
        bean.setLang(null);
        bean.setCanceledOnTouchOutside(false);
        // set timeout
        bean.setTimeout(5000);
        // set webview timeout
        bean.setWebviewTimeout(5000);
        // set gt3ServiceNode
        bean.setGt3ServiceNode(GT3ServiceNode.NODE_CHINA);

        GT3LoadImageView view = new GT3LoadImageView(context);
        view.setLoadViewWidth(48);
        view.setLoadViewHeight(48);

        bean.setLoadImageView(view);
        // One object is both the SDK listener and the observer's Disposable, so disposing the
        // subscription also stops the callbacks from emitting.
        JiYanObserver listener = new JiYanObserver(this, observer, utils, bean);
        bean.setListener(listener);

        utils.init(bean);
        // onSubscribe comes before the flow starts, so the subscriber can already dispose if the
        // SDK calls back at once.
        observer.onSubscribe(listener);
        utils.startCustomFlow();
    }

    /**
     * Emits onNext when the dialog is closed, succeeds or fails, and never calls onComplete;
     * errors from the verify request go to onError.
     */
    static class JiYanObserver extends GT3Listener implements Disposable {
        /**
         * Bound to the main looper; dispose posts the SDK teardown through it.
         */
        private static final Handler H = new Handler(Looper.getMainLooper());
        final Observer<? super JiYanEvent> observer;
        final GT3ConfigBean bean;
        final GT3GeetestUtils utils;
        /**
         * Set only when verification fails, so onFailed can report the server's result instead of
         * the SDK's error.
         */
        private BaseSvrResult captchaVerifyResult;
        CompositeDisposable disposable = new CompositeDisposable();
        final JiYanObservable param;

        public JiYanObserver(JiYanObservable param, Observer<? super JiYanEvent> observer, GT3GeetestUtils utils, GT3ConfigBean bean) {
            this.param = param;
            this.observer = observer;
            this.utils = utils;
            this.bean = bean;
        }

        @Override
        public void onReceiveCaptchaCode(int code) {
        }

        @Override
        public void onDialogReady(String msg) {
            super.onDialogReady(msg);
        }

        @Override
        public void onDialogResult(String data) {
            // Flattens the SDK's answer JSON into string values, dropping null ones, to send as
            // the verify request's map.
            JSONObject json = JSON.parseObject(data);
            HashMap<String, String> map = new HashMap<>();
            for (String key : json.keySet()) {
                Object object = json.get(key);
                if (object != null) {
                    map.put(key, object.toString());
                }
            }
            // Cleared so that a failure from an earlier attempt is not reported for this one.
            captchaVerifyResult = null;
            Disposable disposable = RetrofitClient.create(UserApi.class).captchaVerify(param.channel, param.nid,
                    param.account, param.phone, map, param.handle)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(captchaVerifyResult -> {
                        // A success only shows the SDK's success dialog; a failure also keeps the
                        // result for onFailed.
                        if (Results.isSuccess(captchaVerifyResult)) {
                            utils.showSuccessDialog();
                        } else {
                            this.captchaVerifyResult = captchaVerifyResult;
                            utils.showFailedDialog();
                        }
                    }, observer::onError);
            // Added to the composite so dispose cancels a verify request that is still running.
            this.disposable.add(disposable);
        }

        @Override
        public void onClosed(int closeNum) {
            // Each callback checks this so nothing is emitted after dispose.
            if (!isDisposed()) {
                // Reported as code -1 with the SDK's close number in the message.
                observer.onNext(Results.error(new JiYanEvent(), -1, "closed, num=" + closeNum));
            }
        }

        @Override
        public void onSuccess(String msg) {
            if (!isDisposed()) {
                JiYanEvent event = Results.success(new JiYanEvent(), "success");
                observer.onNext(event);
            }
        }

        @Override
        public void onFailed(GT3ErrorBean errorBean) {
            if (!isDisposed()) {
                // Prefers the server verification result kept in onDialogResult over the SDK's
                // error bean.
                if (captchaVerifyResult != null) {
                    observer.onNext(Results.assign(new JiYanEvent(), captchaVerifyResult));
                } else {
                    observer.onNext(Results.error(new JiYanEvent(), -1, errorBean.toString()));
                }
            }
        }

        @Override
        public void onStatistics(String msg) {

        }

        @Override
        public void onButtonClick() {
            org.json.JSONObject data = null;
            try {
                // If data is not valid JSON the exception is swallowed and the SDK receives null.
                data = new org.json.JSONObject(param.data);
            } catch (JSONException e) {
            }
            bean.setApi1Json(data);
            // Starts the SDK's challenge with the first-step data just set.
            utils.getGeetest();
        }

        /**
         * Set by dispose and read by the SDK callbacks.
         */
        boolean isDisposed;

        @Override
        public void dispose() {
            // Set first so that callbacks arriving during teardown no longer emit.
            isDisposed = true;
            // Posted to the main thread, since dispose may be called from any thread.
            uiThread(utils::destory);
            disposable.dispose();
        }

        @Override
        public boolean isDisposed() {
            return isDisposed;
        }

        private static void uiThread(Runnable runnable) {
            H.post(runnable);
        }

        private static void uiThread(Runnable runnable, long mills) {
            H.postDelayed(runnable, mills);
        }
    }
}
