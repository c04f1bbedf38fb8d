package com.beltador.gamelib.utils.tlog.secure;

import com.beltador.gamelib.function.Converter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encryption of TLog bodies: the log text is encrypted with AES256_CBC_PKCS7Padding under the TLog
 * key, and the request says so in the header "X-Tlog-Encrypt".
 */
public class TlogEncrypt {
    public static final String HEADER_ENCRYPT = "X-Tlog-Encrypt";
    public static final String ALGORITHM = "AES256_CBC_PKCS7Padding";
    private static final String KEY = "YOUR_TLOG_AES_KEY";

    private static final Map<String, String> HEADER;
    private static final Converter<String, String> CONVERTER = new Converter<String, String>() {
        @Override
        public String apply(String log) {
            return new AES256_CBC_PKCS7Padding().encrypt(log, KEY);
        }
    };

    static {
        Map<String, String> header = new LinkedHashMap<>();
        header.put(HEADER_ENCRYPT, ALGORITHM);
        HEADER = Collections.unmodifiableMap(header);
    }

    public static Map<String, String> getRequestHeader() {
        return HEADER;
    }

    public static Converter<String, String> getLogConverter() {
        return CONVERTER;
    }
}
