/*
 * Obtains the OAID through the Oaid library and publishes it. init clears the cached value,
 * schedules a remote certificate fetch when the library needs a cert, and schedules the
 * synchronized setup through DALREMEX.execute. The setup tries certificate sources in turn and, if
 * the library still reports failure, falls back to Oaid.initDevice. Results arrive asynchronously
 * in MyIdentifierListener, which sets sOaid, dispatches it under "oaid" and saves it to PCPrefer.
 */
package com.beltador.gamelib.utils.tlog.provider;

import android.content.Context;
import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.beltador.gamelib.utils.tlog.TLogUtil;
import com.beltador.gamelib.utils.tlog.api.TLogIdManager;
import com.beltador.gamelib.utils.tlog.secure.FetchRemoteCertTask;
import com.dalmeto.oaid.CertReader;
import com.dalmeto.oaid.ErrorCode;
import com.dalmeto.oaid.IdSupplier;
import com.dalmeto.oaid.IdentifierListener;
import com.dalmeto.oaid.Oaid;
import com.dalmeto.oaid.OaidLog;
import com.dalmeto.oaid.cert.AssetsCertReader;
import com.dalmeto.oaid.cert.FileCertReader;
import com.dalmeto.oaid.internal.Util;

import java.io.File;

public class OaidProvider extends FieldProvider.Provider<String> {
    public static final String LATEST_CERT_PEM = "latest.cert.pem";
    private static volatile String sOaid;

    public static void init() {
        // Cleared first so that get returns null until a listener callback delivers the new value.
        sOaid = null;
        OaidLog.i(String.format("oaid need cert? %s", Oaid.getNeedCert()));
        if (Oaid.getNeedCert()) {
            DALREMEX.execute(new FetchRemoteCertTask(DALREMEX.getInstance().getApplication()));
        }
        DALREMEX.execute(() -> init(TLogUtil.getContext(), new MyIdentifierListener()));
    }

    public static boolean hasEnv() {
        // An empty or whitespace-only version string counts as no OAID support.
        return !TextUtils.isEmpty(Oaid.getVersion().trim());
    }

    private static synchronized void init(Context ctx, IdentifierListener listener) {
        var file = new File(ctx.getFilesDir(), LATEST_CERT_PEM);
        var readers = new CertReader[]{
                new FileCertReader(file.getAbsolutePath()),
                new AssetsCertReader(String.format("pppc/cert/%s.cert.pem", ctx.getPackageName())),
                new FileCertReader(file.getAbsolutePath())
        };
        // If Oaid.init throws, ret keeps the code from the previous attempt, or 0 on the first
        // attempt.
        var ret = 0;
        // try the next cert source only while the cert is rejected
        for (int i = 0, length = readers.length; i < length; ++i) {
            Oaid.setCertReader(readers[i]);
            try {
                ret = Oaid.init(ctx.getApplicationContext(), listener);
            } catch (Throwable e) {
                PGLog.w("Oaid init error: ", Util.source(e));
            }
            // Any result other than a cert failure, success or not, ends the loop. If all three
            // sources fail the cert check, ret holds that failure code.
            if (ErrorCode.of(ret) != ErrorCode.ERROR_CERT_FAIL) {
                break;
            }
        }
        PGLog.d("Oaid init msa return: " + ErrorCode.of(ret));

        // The device path runs only when the cert-based init did not succeed, and it uses the same
        // listener.
        if (!ErrorCode.isSuccess(ret)) {
            try {
                ret = Oaid.initDevice(ctx.getApplicationContext(), listener);
                PGLog.d("Oaid init device return: " + ErrorCode.of(ret));
            } catch (Throwable e) {
                Util.source(e).printStackTrace();
            }
        }
    }

    public static String getOaid() {
        return sOaid;
    }

    public static boolean isEffectiveId(String id) {
        return FieldProvider.Provider.isEffectiveId(id);
    }

    @Override
    public String get() {
        return getOaid();
    }

    /**
     * Stores the formatted id for readers but persists the raw one.
     */
    static class MyIdentifierListener implements IdentifierListener {
        @Override
        public void onSupport(boolean isSupport, IdSupplier _supplier) {
            final String temp = _supplier.getOAID();
            sOaid = formattedId(temp);
            TLogIdManager.getInstance().dispatch("oaid", sOaid);

            String tempSave = PCPrefer.getString(PCPrefer.TLOG_OAID, null);
            // The value is saved only when no effective OAID is stored yet, so the first effective
            // value is kept and later ones are not written.
            if (!isEffectiveId(tempSave) && isEffectiveId(temp)) {
                PGLog.d("oaid save: " + temp);
                PCPrefer.setString(PCPrefer.TLOG_OAID, temp);
            }

            System.out.println("===================onSupport oaid:" + sOaid);
        }
    }
}
