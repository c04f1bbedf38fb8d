package com.beltador.gamelib.proguard;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observers for requests whose answer nobody reads.
 */
public class RxCallback {

    /**
     * Takes every answer and every error and does nothing with them (an error is not rethrown).
     */
    public static <T> Observer<T> notCare() {
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T t) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }
}
