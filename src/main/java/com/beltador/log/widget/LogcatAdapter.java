/*
 * Keeps two lists for the log RecyclerView. all holds every line it was given, and shown holds the
 * subset the current filter matches. Every change to the lines or to the filter rebuilds shown and
 * redraws the whole list. Each row colours its message text by the level letter.
 */
package com.beltador.log.widget;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltador.log.LogLine;
import com.beltador.log.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Rows of the log list; only lines matching the filter (a regex, or plain text when the regex does
 * not compile) are shown.
 */
public class LogcatAdapter extends RecyclerView.Adapter<LogcatViewHolder> {

    private final List<LogLine> all = new ArrayList<>();
    private final List<LogLine> shown = new ArrayList<>();
    private String filter = "";

    public void setLines(List<LogLine> lines) {
        all.clear();
        all.addAll(lines);
        refilter();
    }

    /**
     * Drops the oldest lines from the front until at most maxSize remain. With a maxSize of 0 or
     * less, even the new line is removed and all ends empty.
     */
    public void add(LogLine line, int maxSize) {
        all.add(line);
        while (all.size() > maxSize) {
            all.remove(0);
        }
        refilter();
    }

    public void setFilter(String filter) {
        this.filter = filter == null ? "" : filter;
        refilter();
    }

    private void refilter() {
        shown.clear();
        Pattern pattern = null;
        // An empty filter leaves pattern null, so every line is shown. Text such as "a[" fails to
        // compile and is matched literally instead.
        if (!filter.isEmpty()) {
            try {
                pattern = Pattern.compile(filter);
            } catch (PatternSyntaxException e) {
                pattern = Pattern.compile(Pattern.quote(filter));
            }
        }
        for (LogLine line : all) {
            // find() matches anywhere in the raw line, so time, pid and tag can be filtered as
            // well as the message.
            if (pattern == null || pattern.matcher(line.raw).find()) {
                shown.add(line);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public LogcatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalremex_item_logcat, parent, false);
        return new LogcatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LogcatViewHolder holder, int position) {
        LogLine line = shown.get(position);
        holder.getTime().setText(line.time);
        holder.getLevel().setText(line.level);
        holder.getLog().setText(line.text);
        int color = Color.DKGRAY;
        if ("E".equals(line.level) || "F".equals(line.level)) {
            color = Color.RED;
        } else if ("W".equals(line.level)) {
            // W lines get their own fixed opaque colour. Lines of other levels, and lines with no
            // level, stay dark grey.
            color = 0xFFB8860B;
        }
        holder.getLog().setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
