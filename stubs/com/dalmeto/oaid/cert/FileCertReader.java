/*
 * Stand-in for the OAID module (com.dalmeto.oaid, a wrapper of the MSA OAID SDK), which is not part
 * of this build. It behaves like a device without OAID support: no version, no cert needed, and
 * every init answers "device not supported" without calling the listener.
 */
package com.dalmeto.oaid.cert;

import android.content.Context;

import com.dalmeto.oaid.CertReader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileCertReader implements CertReader {
    private final String path;

    public FileCertReader(String path) {
        this.path = path;
    }

    @Override
    public String read(Context context) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
