/*
 * Callers keep the returned Disposable; disposing it cancels the request and drops a late answer.
 */
package com.beltador.eki_library.model.networkTool;

import com.beltador.eki_library.log.PGLog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request on the io scheduler and delivers its answer on the main thread.
 */
public class SimpleRequestPoster {

    public static <T> Disposable commit(Flowable<T> request, Consumer<? super T> onNext) {
        // Failures are only logged, so RxJava never sees an error without a handler.
        return commit(request, onNext, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                PGLog.w(throwable);
            }
        });
    }

    public static <T> Disposable commit(Flowable<T> request, Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        // subscribeOn puts the request's work on io threads, and observeOn moves onNext and
        // onError to the main thread.
        return request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }
}
