/*
 * Fetches a certificate PEM over HTTP on whatever thread runs it and writes it to the file that
 * OaidProvider.LATEST_CERT_PEM names in the app's files directory. An empty config value ends the
 * run before any request is made. Any failure, whether network, status, body, marker or write, is
 * logged and swallowed.
 */
package com.beltador.gamelib.utils.tlog.secure;

import android.app.Application;
import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.utils.ResUtils;
import com.beltador.gamelib.utils.tlog.provider.OaidProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the latest OAID (MSA) certificate PEM from the address in the config key
 * "OAID_CERT_URL" and stores it as filesDir/latest.cert.pem, where OaidProvider reads it first.
 * Without that key nothing is fetched.
 */
public class FetchRemoteCertTask implements Runnable {
    public static final String KEY_CERT_URL = "OAID_CERT_URL";
    private final Application application;

    public FetchRemoteCertTask(Application application) {
        this.application = application;
    }

    @Override
    public void run() {
        try {
            String url = ResUtils.getConfig(application, KEY_CERT_URL, "");
            if (TextUtils.isEmpty(url)) {
                PGLog.d("oaid cert url not configured");
                return;
            }
            Request request = new Request.Builder().url(url).get().build();
            // execute() blocks, so run belongs on a background thread. Try-with-resources closes
            // the response on every path.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                String pem = response.body() == null ? null : response.body().string();
                // The body is read before the status check so the marker test can use it. An error
                // page or an empty body returns here, before the file is opened.
                if (!response.isSuccessful() || pem == null || !pem.contains("BEGIN CERTIFICATE")) {
                    PGLog.w("oaid cert fetch failed: " + response.code());
                    return;
                }
                File file = new File(application.getFilesDir(), OaidProvider.LATEST_CERT_PEM);
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(pem.getBytes("UTF-8"));
                }
                PGLog.d("oaid cert saved: " + file);
            }
        } catch (Throwable e) {
            PGLog.w("oaid cert fetch failed", e);
        }
    }
}
