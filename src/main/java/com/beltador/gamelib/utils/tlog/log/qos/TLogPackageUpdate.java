package com.beltador.gamelib.utils.tlog.log.qos;

import com.beltador.gamelib.utils.tlog.FieldOrder;
import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.gamelib.utils.tlog.log.CommonLog;
import com.beltador.gamelib.utils.tlog.provider.PackTimeProvider;

/**
 * PackageUpdate: a package (resource/apk) update step with its result; PackTime is when this
 * package was built.
 */
public class TLogPackageUpdate extends CommonLog {
    public static final String NAME = "PackageUpdate";

    @FieldOrder(value = 46, ignored = true)
    @FieldProvider(PackTimeProvider.class)
    public Long PackTime;

    @FieldOrder(47)
    public String eventResult;

    @FieldOrder(value = 48, ignored = true)
    public String extra;

    public TLogPackageUpdate() {
        super(NAME);
    }

    @Override
    public float getLastLocalIndex() {
        return 45f;
    }
}
