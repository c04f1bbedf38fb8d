/*
 * Holds one crash report: a message and language given at construction, plus an optional category,
 * long message and two thread arrays. Each setter ignores null, so a field keeps its empty
 * default. getThreadStacks returns the stored array, or a fresh capture of every live thread's
 * stack when none was set.
 */
package com.netease.nis.bugrpt.crash;

import android.content.Context;

import com.netease.nis.bugrpt.util.LogCollector;

import org.json.JSONArray;

public final class CrashReport2 {

    private String message = "";
    private String language = "";
    private String category = "";
    private String longMsg = "";
    private JSONArray threads = null;
    private JSONArray threadStacks = null;

    /**
     * Only language is null-guarded; a null message is stored and returned as null.
     */
    public CrashReport2(String message, String language) {
        this.message = message;
        if (language != null) {
            this.language = language;
        } else {
            this.language = "";
        }
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getLanguage() {
        return this.language;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        if (category != null) {
            this.category = category;
        }
    }

    public String getLongMsg() {
        return longMsg;
    }

    public void setLongMsg(String longMsg) {
        if (longMsg != null) {
            this.longMsg = longMsg;
        }
    }

    public JSONArray getThreads() {
        return threads;
    }

    public void setThreads(JSONArray threads) {
        if (threads != null) {
            this.threads = threads;
        }
    }

    /**
     * With no array set, each call captures live stacks again through LogCollector, so two calls
     * can return different snapshots.
     */
    public JSONArray getThreadStacks() {
        if (threadStacks != null) {
            return threadStacks;
        } else {
            return LogCollector.getAllThreadStacks();
        }
    }

    public void setThreadStacks(JSONArray threadStacks) {
        if (threadStacks != null) {
            this.threadStacks = threadStacks;
        }
    }

    private static String collectLogcat(Context context) {
        return LogCollector.getLogcat(context);
    }

    private boolean isUserLog() {
        boolean isUserCategory = false;
        if (category.equals("")) {
            return false;
        }

        if (category.contains("userlog") || category.contains("catched")) {
            isUserCategory = true;
        }

        return isUserCategory;
    }
}
