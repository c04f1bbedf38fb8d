/*
 * Stand-in for the OAID module (com.dalmeto.oaid, a wrapper of the MSA OAID SDK), which is not part
 * of this build. It behaves like a device without OAID support: no version, no cert needed, and
 * every init answers "device not supported" without calling the listener.
 */
package com.dalmeto.oaid.cert;

import android.content.Context;

import com.dalmeto.oaid.CertReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsCertReader implements CertReader {
    private final String assetPath;

    public AssetsCertReader(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public String read(Context context) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
