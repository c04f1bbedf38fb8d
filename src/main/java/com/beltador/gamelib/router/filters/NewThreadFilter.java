package com.beltador.gamelib.router.filters;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.internal.SdkExecutors;
import com.beltador.gamelib.utils.Results;
import com.talrarex.router.filter.RouterFilter;
import com.talrarex.router.filter.RouterSource;

/**
 * Runs the handler on an SDK worker thread (it may block on the network); if it throws, the route
 * is answered with the error, since PCRouter.router's catch is on the calling thread.
 */
public class NewThreadFilter implements RouterFilter.Filter {
    @Override
    public void filter(final String path, final String json, final RouterSource source) {
        SdkExecutors.getDefaultExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.process(path, json);
                } catch (Throwable e) {
                    PGLog.w(e);
                    DALREMEX.getInstance().sendCB2Unity(path, Results.defaultError(e));
                }
            }
        });
    }
}
