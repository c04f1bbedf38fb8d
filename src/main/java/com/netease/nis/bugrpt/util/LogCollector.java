/*
 * Captures diagnostic text for reports. getAllThreadStacks builds a JSON array with the id, name
 * and length-capped stack of every live thread. getLogcat dumps logcat once, keeps lines
 * mentioning this pid or package, and caps the result at 25,000 characters. Both return partial
 * results on failure instead of throwing.
 */
package com.netease.nis.bugrpt.util;

import android.content.Context;

import com.netease.nis.bugrpt.CrashHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LogCollector {

    private static final int MAX_LOG_LENGTH = 25000;
    private static final int MAX_STACK_LENGTH = 15000;

    public static JSONArray getAllThreadStacks() {
        JSONArray stacks = new JSONArray();
        Map<Thread, StackTraceElement[]> stackMap = Thread.getAllStackTraces();
        if (stackMap == null) {
            return stacks;
        }

        new StringBuilder("totoal thread number:").append(stackMap.size());
        try {
            // An exception ends the loop and leaves a breadcrumb; the entries added before it are
            // still returned.
            for (Map.Entry<Thread, StackTraceElement[]> entry : stackMap.entrySet()) {

                StackTraceElement[] stackTrace = entry.getValue();
                // Threads with no frames are left out of the array.
                if (stackTrace == null || stackTrace.length == 0) {
                    continue;
                }

                JSONObject thread = new JSONObject();
                StringBuffer stackBuffer = new StringBuffer("");

                for (StackTraceElement stack : stackTrace) {
                    // The cap is checked before each frame, so the text can exceed 15,000
                    // characters by one frame before the marker is added.
                    if (stackBuffer.length() >= MAX_STACK_LENGTH) {
                        stackBuffer.append("\n[Stack is too long,has been truncated!]");
                        break;
                    }

                    stackBuffer.append(stack.toString());
                    stackBuffer.append("\n");

                }

                thread.put("id", entry.getKey().getId());
                thread.put("name", entry.getKey().getName());
                thread.put("stack", stackBuffer.toString());
                stacks.put(thread);
            }
        } catch (Exception exception) {
            CrashHandler.leaveBreadcrumb("getAllThreadStack:" + exception.toString());
        }
        return stacks;
    }

    public static String getLogcat(Context context) {
        // -d dumps the current buffer and exits, so readLine reaches end of file. The threadtime
        // format is what trimLogHeader expects.
        String[] args = { "logcat", "-d", "-v", "threadtime" };
        StringBuilder log = new StringBuilder();

        Process process = null;

        String packageName = "";
        try {
            String targetPid = String.valueOf(android.os.Process.myPid());
            if (context != null) {
                packageName = context.getPackageName();
            }
            process = Runtime.getRuntime().exec(args);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                // With a null context the package name stays "", which containsKeyword treats as
                // matching every line.
                if (containsKeyword(line, targetPid) || containsKeyword(line, packageName)) {
                    log.append(line);
                    log.append("\n");
                    if (log.length() > MAX_LOG_LENGTH) {
                        // Keeps the newest 25,000 characters by deleting from the front, which can
                        // cut a line. For example, 25,040 characters lose the first 40.
                        log.delete(0, log.length() - MAX_LOG_LENGTH);
                    }
                }
            }
            reader.close();

            return trimLogHeader(log.toString());
        } catch (Throwable t) {
            // On failure, returns what was collected plus an error marker, without header
            // trimming.
            return log.append("\n[error:" + t.toString() + "]").toString();
        } finally {
            if (process != null) {
                try {
                    process.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    process.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    process.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean containsKeyword(String s, String keyword) {
        if (keyword.equals("")) {
            return true;
        } else {
            return s.contains(keyword);
        }
    }

    /**
     * threadtime lines start with "MM-DD ", so index 2 is '-' and index 5 is a space. A first line
     * that does not fit, such as one cut by the front trim, is dropped. Text under 6 characters
     * gives "".
     */
    private static String trimLogHeader(String log) {

        if (log.length() < 6) {
            return "";
        } else {
            if (!(log.charAt(2) == '-' && log.charAt(5) == ' ')) {
                int index = log.indexOf('\n');
                if (index != -1) {
                    return log.substring(index + 1);
                }
            }
        }

        return log;
    }
}
