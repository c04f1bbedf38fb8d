/*
 * Detects ANRs in the current process and turns them into CrashReport2 reports. A watchdog thread
 * and a FileObserver on the ANR directory start in start(). Trace-change events go through
 * handleTraceChanged onto a dedicated HandlerThread. handleTraceFile then parses the trace file,
 * drops repeats within 10 s using lastAnrTime, confirms through ActivityManager that this pid is
 * not responding, and reports the main thread's live stack. start must run first; until it does,
 * handler is null and events are dropped.
 */
package com.netease.nis.bugrpt.crash.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.crash.CrashReport2;
import com.netease.nis.bugrpt.util.LogCollector;
import com.netease.nis.bugrpt.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnrMonitor {

    private static final String ANR_DIR = "/data/anr/";
    private static final int MSG_ANR = 100;

    public Context context = null;
    public FileObserver observer = null;
    /**
     * Time in ms of the last reported ANR; 0 means none yet.
     */
    public long lastAnrTime = 0;

    private HandlerThread handlerThread = null;
    private Handler handler = null;
    /**
     * Read only in start; when true, the polling watchdog runs alongside the file observer.
     */
    private boolean watchEnabled = true;
    private AnrWatchThread watchThread = null;

    public AnrMonitor(Context context) {
        this.context = context;
    }

    /**
     * Order matters: the handler exists before the watchdog or observer can deliver events. If
     * anything throws, only the observer reference is cleared; threads already started keep
     * running.
     */
    public final void start() {
        observer = new AnrObserver(this, ANR_DIR);

        try {
            handlerThread = new HandlerThread("anr_monitor");
            handlerThread.start();
            handler = new AnrHandler(this, handlerThread.getLooper());

            if (watchEnabled) {
                watchThread = new AnrWatchThread(this);
                watchThread.start();
            }

            if (observer != null) {
                observer.startWatching();
            }
        } catch (Throwable tr) {
            observer = null;
        }
    }

    @SuppressWarnings("unused")
    private void stopMonitor() {
        try {
            if (observer != null) {
                observer.stopWatching();
                observer = null;
            }

            if (watchThread != null) {
                watchThread.interrupt();
            }

            handlerThread.quit();
            handlerThread = null;
            handler = null;
            context = null;

        } catch (Throwable throwable) {
            new StringBuilder("stop anr monitor failed! ").append(throwable.toString());
        }
    }

    /**
     * The file name travels as the message object, so the handler thread does the parsing and the
     * slow process polling instead of the observer or watchdog thread. The event is dropped when
     * handler is null.
     */
    public final void handleTraceChanged(String filename) {
        Handler handler = this.handler;
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_ANR, filename);
            msg.sendToTarget();
        }
    }

    protected final void handleTraceFile(String filename) {
        AnrTraceInfo trace = new AnrTraceInfo(this);
        // A missing, unreadable or malformed trace produces no report.
        boolean bsuccess = parseTraceFile(filename, trace);
        if (!bsuccess) {
            return;
        }

        // check trace time if too near from last anr trace
        long curTime = trace.time == 0 ? System.currentTimeMillis() : trace.time;
        // Example: lastAnrTime 1,000,000 and curTime 1,008,000 differ by 8,000 ms, so the event is
        // dropped. A gap of 12,000 ms is reported and becomes the new lastAnrTime.
        if ((lastAnrTime != 0) && (Math.abs(lastAnrTime - curTime) < 10000)) {
            return;
        } else {
            lastAnrTime = curTime;
        }

        // This call can block for about 10.5 s while it polls, and it returns null if this process
        // never shows as not responding.
        ActivityManager.ProcessErrorStateInfo anrProcInfo = findAnrProcess(context);
        if (anrProcInfo != null) {
            if (anrProcInfo.pid == android.os.Process.myPid()) {
                new StringBuilder("ANR pid:").append(anrProcInfo.pid).append("\nshortMsg:").append(anrProcInfo.shortMsg).append("\nlongMsg:")
                        .append(anrProcInfo.longMsg).append("\nprocessName:").append(anrProcInfo.processName);
                try {
                    // The report's main stack comes from a live capture taken now; the threads
                    // parsed from the trace file go separately into setThreads.
                    JSONArray stacks = LogCollector.getAllThreadStacks();

                    for (int i = 0; i < stacks.length(); i++) {
                        JSONObject thread = (JSONObject) stacks.get(i);
                        String name = thread.getString("name");
                        // Only the first thread whose name starts with "main" is reported, then
                        // the loop breaks.
                        if (name.startsWith("main")) {
                            String stackWithReason = "";
                            String stackInfo = thread.getString("stack");
                            String reason = extractReason(anrProcInfo);
                            // Message layout is reason, a colon, shortMsg, a newline, then the
                            // stack text.
                            stackWithReason = reason + ":" + anrProcInfo.shortMsg + "\n" + stackInfo;
                            CrashReport2 report = new CrashReport2(stackWithReason, "java");
                            report.setCategory("anr");
                            report.setLongMsg(anrProcInfo.longMsg);
                            report.setThreads(trace.stack);
                            report.setThreadStacks(stacks);
                            CrashHandler.getInstance().asySendReportToServer(report);
                            break;
                        }
                    }

                } catch (JSONException e) {
                    // ignore
                }
            } else {
                new StringBuilder("procStat.pid ").append(anrProcInfo.pid).append(" current pid:").append(android.os.Process.myPid());
            }
        }
    }

    /**
     * Consumes lines until one fully matches (matches(), not find()) any pattern, tried in the
     * given order. It returns {pattern, line}, or null at end of file. The reader is left just
     * after the matched line.
     */
    private static Object[] findLine(final BufferedReader reader, final Pattern... patterns) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            for (Pattern pattern : patterns) {
                if (pattern.matcher(line).matches()) {
                    return new Object[] { pattern, line };
                }
            }
        }
        return null;
    }

    /**
     * Reads only the first process block: the START header, then its Cmd line, then thread headers
     * until the first END line. Returns true and fills trace only when both START and Cmd line are
     * found; trace is untouched on failure.
     */
    private static boolean parseTraceFile(String traceFile, AnrTraceInfo trace) {
        if (traceFile == null) {
            return false;
        }

        File f = new File(traceFile);
        if (!f.exists()) {
            return false;
        }

        BufferedReader in = null;
        long time = 0;
        String cmdLine = "";
        JSONArray threadArray = null;
        boolean result = false;
        try {
            in = new BufferedReader(new FileReader(f));
            // ----- pid <pid> at <yyyy-MM-dd HH:mm:ss> -----
            final Pattern START = Pattern.compile("-{5}\\spid\\s\\d+\\sat\\s\\d+-\\d+-\\d+\\s\\d{2}:\\d{2}:\\d{2}\\s-{5}");
            // ----- end <pid> -----
            final Pattern END = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
            // Cmd line: <process name>
            final Pattern CMD_LINE = Pattern.compile("Cmd\\sline:\\s(\\S+)");
            // "<thread name>" [daemon ]prio=<n> tid=<n> ...
            final Pattern THREAD_START = Pattern.compile("\".+\"\\s(daemon\\s){0,1}prio=\\d+\\stid=\\d+\\s.*");
            // The header time is parsed in the device's default time zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Object[] result_pair = findLine(in, START);
            if (result_pair == null) {
                return false;
            }
            // Split on single spaces: [0] "-----", [1] "pid", [2] the pid, [3] "at", [4] the date
            // and [5] the time.
            String[] seg_list = result_pair[1].toString().split("\\s");
            long pid = Long.parseLong(seg_list[2]);
            time = sdf.parse(new StringBuffer().append(seg_list[4]).append(" ").append(seg_list[5]).toString()).getTime();
            result_pair = findLine(in, CMD_LINE);
            if (result_pair != null) {
                Matcher cmdLine_m = CMD_LINE.matcher(result_pair[1].toString());
                // find() must run before group(1); the line already matched CMD_LINE as a whole,
                // so it succeeds.
                cmdLine_m.find();
                cmdLine = cmdLine_m.group(1);
                threadArray = new JSONArray();
                // findLine skips any line that is neither a thread header nor END, so only headers
                // and the stacks read after them are collected.
                while ((result_pair = findLine(in, THREAD_START, END)) != null) {
                    // Identity comparison works because findLine returns the same Pattern instance
                    // it was given.
                    if (result_pair[0] != THREAD_START) {
                        break;
                    }

                    String threadStartLine = result_pair[1].toString();
                    Matcher name_m = Pattern.compile("\".+\"").matcher(threadStartLine);
                    name_m.find();
                    String threadName = name_m.group();
                    // The greedy quote pattern spans from the first to the last quote on the line;
                    // this strips the outer pair.
                    threadName = threadName.substring(1, threadName.length() - 1);
                    Matcher tid_m = Pattern.compile("tid=\\d+").matcher(threadStartLine);
                    tid_m.find();
                    String tidStr = tid_m.group();
                    int threadTid = Integer.parseInt(tidStr.substring(tidStr.indexOf("=") + 1));
                    String stack = readStack(in);

                    JSONObject thread = new JSONObject();
                    // "id" holds the whole matched text, such as "tid=12", not just the number.
                    thread.put("id", tidStr);
                    thread.put("name", threadName);
                    thread.put("stack", stack);
                    threadArray.put(thread);
                }
            } else {
                return false;
            }

            result = true;
            trace.time = time;
            trace.pid = pid;
            trace.category = cmdLine;
            trace.stack = threadArray;
        } catch (Exception e) {
            new StringBuilder("exception:").append(e.toString());
            result = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Collects lines, each with a trailing newline, up to the first blank or whitespace-only line,
     * which is consumed, or up to end of file.
     */
    private static String readStack(BufferedReader reader) throws IOException {
        String line;
        StringBuffer stackbuf = new StringBuffer();

        while ((line = reader.readLine()) != null) {
            if (line.trim().length() <= 0) {
                break;
            }
            stackbuf.append(line + "\n");
        }
        return stackbuf.toString();
    }

    /**
     * Example: a longMsg containing "Reason: Input dispatching timed out (details)\n" yields the
     * text after the 8-character "Reason: " up to the newline. Cutting at "(" and trimming gives
     * "Input dispatching timed out". A Reason line with no newline after it falls back to
     * shortMsg.
     */
    private static String extractReason(ActivityManager.ProcessErrorStateInfo info) {
        String reason = "";
        String msg = info.longMsg;
        if (msg != null) {
            int start, end;
            start = msg.indexOf("Reason: ");
            if (start != -1) {
                end = msg.indexOf("\n", start + 1);
                if (end != -1) {
                    reason = msg.substring(start + 8, end);
                }
            }
        }

        if (reason.equals("")) {
            reason = info.shortMsg;
        }

        int i = reason.indexOf("(");
        if (i != -1) {
            reason = reason.substring(0, i).trim();
        }

        return reason;
    }

    /**
     * Polls the error-state list up to 21 times (i = 0..20), sleeping 500 ms after each round
     * without a match, so about 10.5 s in the worst case. Only a NOT_RESPONDING entry with this
     * process's pid counts.
     */
    private static ActivityManager.ProcessErrorStateInfo findAnrProcess(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.ProcessErrorStateInfo result = null;

        for (int i = 0; i <= 20; i++) {
            List<ActivityManager.ProcessErrorStateInfo> processList = mActivityManager.getProcessesInErrorState();
            boolean foundAnr = false;
            if (processList != null) {
                for (ActivityManager.ProcessErrorStateInfo info : processList) {
                    if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && info.pid == android.os.Process.myPid()) {
                        result = info;
                        foundAnr = true;
                        new StringBuilder("found anr process:").append(info.pid);
                        break;
                    }
                }
            }

            if (foundAnr) {
                break;
            }
            ThreadUtil.sleep(500);
        }

        return result;
    }
}
