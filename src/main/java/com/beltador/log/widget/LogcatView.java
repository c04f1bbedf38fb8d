/*
 * Builds a vertical layout with a single-line EditText above a RecyclerView, both feeding one
 * LogcatAdapter. Each edit of the text sets the adapter's filter. While attached to a window, the
 * view reloads Logcat's buffered lines and is registered as a Logcat listener. Lines that arrive
 * on the capture thread are posted to the main looper before they reach the adapter.
 */
package com.beltador.log.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.beltador.log.LogLine;
import com.beltador.log.Logcat;
import com.beltador.log.R;

/**
 * A filter box above the list of captured log lines. New lines are added while the view is
 * attached; the filter is a regex over the whole line.
 */
public class LogcatView extends LinearLayout implements Logcat.Listener {

    private final EditText regexEditor;
    private final RecyclerViewCompat recyclerView;
    private final LogcatAdapter adapter = new LogcatAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LogcatView(Context context) {
        this(context, null);
    }

    public LogcatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        regexEditor = new EditText(context);
        regexEditor.setSingleLine(true);
        regexEditor.setHint(R.string.dalremex_logcat_filter);
        addView(regexEditor, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerViewCompat(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take all the height left below the editor.
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        regexEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.setFilter(s.toString());
            }
        });
        // Fills the list at construction, so it shows the buffer even before it is attached.
        adapter.setLines(Logcat.lines());
    }

    public EditText getRegexEditor() {
        return regexEditor;
    }

    public RecyclerViewCompat getLogRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads the buffer so that lines captured while the view was detached appear. This runs
        // before the listener is added.
        adapter.setLines(Logcat.lines());
        Logcat.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener while detached stops Logcat from holding and calling a view that
        // is off screen.
        Logcat.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onLine(final LogLine line) {
        // onLine runs on the capture thread, and posting moves the adapter change to the main
        // thread. The view keeps up to 2000 lines, separate from Logcat's own buffer size.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.add(line, 2000);
            }
        });
    }
}
