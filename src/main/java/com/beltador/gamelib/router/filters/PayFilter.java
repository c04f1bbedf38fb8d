package com.beltador.gamelib.router.filters;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.MainThreadUtil;
import com.beltador.gamelib.utils.Results;
import com.talrarex.router.filter.RouterFilter;
import com.talrarex.router.filter.RouterSource;

import android.os.Looper;

/**
 * Pay runs on the main thread (the billing client and the pay UI need it); a failure is answered
 * on the pay route.
 */
public class PayFilter implements RouterFilter.Filter {
    @Override
    public void filter(final String path, final String json, final RouterSource source) {
        Runnable pay = new Runnable() {
            @Override
            public void run() {
                try {
                    source.process(path, json);
                } catch (Throwable e) {
                    PGLog.w(e);
                    DALREMEX.getInstance().sendCB2Unity(path, Results.defaultError(-4, e.getMessage()));
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pay.run();
        } else {
            MainThreadUtil.post(pay);
        }
    }
}
