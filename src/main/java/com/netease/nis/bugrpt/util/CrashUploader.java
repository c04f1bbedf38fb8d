/*
 * Sends report text by HTTP POST to fixed crash-service endpoints. uploadReport picks the crash or
 * startup path from the upload type and delegates to postData, which returns true only on HTTP
 * 200. The other helpers build a JSON header and form-encoded parameters. The mutable static
 * timeout drives both per-request timeouts and getTotalTimeout.
 */
package com.netease.nis.bugrpt.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashUploader {

    private static final String BASE_URL = "https://crashreport.example";

    private static final String VERSION = "1.0.0";
    // 1.5 second
    public static int timeout = 1500;

    private static int maxRetries = 3;

    private static String getCrashUploadUrl() {
        return BASE_URL + "/uploadCrashLogInfo.do";
    }

    private static String getStartupUploadUrl() {
        return BASE_URL + "/client/api/uploadStartUpInfo.do";
    }

    /**
     * Returns "" if any put fails; uploadtime is the current epoch time in ms.
     */
    public static String buildHeaderJson(String appId, boolean bencoded) {

        JSONObject header = new JSONObject();
        String headerStr = "";
        try {
            header.put("version", VERSION);
            header.put("appid", appId);
            header.put("uploadtime", System.currentTimeMillis());

            if (bencoded) {
                header.put("isencoded", "1");
            } else {
                header.put("isencoded", "0");
            }

            headerStr = header.toString();
        } catch (JSONException localJSONException) {
        }

        return headerStr;
    }

    public static boolean uploadReport(final String content, final int type, boolean isEncoded) {
        boolean ret = false;
        // Null or empty content returns false before any network work.
        if (content == null || content.equals("")) {
            return ret;
        }

        String uploadUrl = getCrashUploadUrl();
        // type is 1-based and must lie within INDEXES, or the lookup throws outside the try. Any
        // mapped value other than startup keeps the crash URL.
        int typeIndex = UploadTypeMap.INDEXES[type - 1];
        switch (typeIndex) {
        case UploadType.TYPE_CRASH:
            // nothing do here
            break;
        case UploadType.TYPE_STARTUP:
            uploadUrl = getStartupUploadUrl();
            break;
        default:
            break;
        }
        try {
            ret = postData(content, uploadUrl, isEncoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // utility function for buiding url get parameters
    public static String encodeParams(final Map<String, String> paramsMap, String enc) {

        StringBuilder encodedParams = new StringBuilder();
        String paramString = "";
        try {

            if (!paramsMap.isEmpty()) {
                for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                    encodedParams.append(param.getKey()).append("=");
                    String value = param.getValue();
                    if (value == null) {
                        value = "";
                    }
                    encodedParams.append(URLEncoder.encode(value, enc));
                    encodedParams.append("&");
                }
                // Drops the trailing "&" left by the last pair.
                encodedParams.deleteCharAt(encodedParams.length() - 1);
            }

            paramString = encodedParams.toString();
        } catch (Exception localUnsupportedEncodingException) {

        }

        return paramString;
    }

    private static boolean postData(String data, String uriString, boolean isEncoded) {
        boolean success = false;

        try {

            long startTime = System.nanoTime();
            byte[] postData = data.getBytes();
            URL url = new URL(uriString);

            HttpURLConnection conn = null;

            conn = (HttpURLConnection) url.openConnection();

            // Encoded payloads get three times the timeout: 1500 becomes 4500 ms for both connect
            // and read.
            int tmout = isEncoded ? timeout * 3 : timeout;

            conn.setConnectTimeout(tmout);
            conn.setReadTimeout(tmout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Uses the byte count, not the character count, so multi-byte text gets the right
            // length.
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));

            OutputStream out = conn.getOutputStream();
            out.write(postData);
            out.close();

            // Blocks until the response arrives. Every status except 200, including 403, leaves
            // success false.
            int responseCode = conn.getResponseCode();

            switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                success = true;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                break;
            default:
                new StringBuilder().append(uriString).append(" ").append(conn.getResponseMessage());
            }
            conn.disconnect();

            long endTime = System.nanoTime();
            long elapsedTime = endTime - startTime;
            new StringBuilder("Elapsed time (ms): ").append(elapsedTime / 1000000);

        } catch (Exception exception) {
            exception.printStackTrace();
            success = false;

        }
        return success;
    }

    public static long getTotalTimeout() {
        // With the default 1500 ms this is 3,500 ms.
        return timeout * 2 + 500;
    }
}
