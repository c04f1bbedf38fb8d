package com.beltador.log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line of "logcat -v threadtime" split into time, level letter and the rest. A line of
 * another shape keeps everything in text.
 */
public class LogLine {
    private static final Pattern THREADTIME = Pattern.compile(
            "^(\\d\\d-\\d\\d\\s+\\d\\d:\\d\\d:\\d\\d\\.\\d+)\\s+\\d+\\s+\\d+\\s+([VDIWEFA])\\s+(.*)$");

    public final String time;
    public final String level;
    public final String text;
    public final String raw;

    public LogLine(String time, String level, String text, String raw) {
        this.time = time;
        this.level = level;
        this.text = text;
        this.raw = raw;
    }

    public static LogLine parse(String line) {
        Matcher matcher = THREADTIME.matcher(line);
        if (matcher.find()) {
            return new LogLine(matcher.group(1), matcher.group(2), matcher.group(3), line);
        }
        return new LogLine("", "", line, line);
    }
}
