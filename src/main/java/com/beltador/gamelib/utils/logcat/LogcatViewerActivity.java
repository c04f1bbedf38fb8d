/*
 * A full-screen viewer for the captured logs, which can also upload the log file. onCreate makes
 * sure LogcatUtils is set up and wires three controls: an exit button, an upload button whose
 * result text replaces an uploading label, and a gesture detector on the toolbar. A double tap on
 * the toolbar jumps to the newest log row. Only onDoubleTap consumes its gesture; every other
 * gesture callback returns false or does nothing.
 */
package com.beltador.gamelib.utils.logcat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.beltador.gamelib.R;
import com.beltador.log.widget.LogcatView;
import com.beltador.log.widget.RecyclerViewCompat;

public class LogcatViewerActivity extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private LogcatView logcatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogcatUtils.init(this);
        setContentView(R.layout.dalremex_activity_logviewer);

        logcatView = findViewById(R.id.logcat);

        findViewById(R.id.exit_rl).setOnClickListener(view -> {
            finish();
        });

        final GestureDetector gestureDetector = new GestureDetector(this, this);
        gestureDetector.setOnDoubleTapListener(this);
        // The toolbar's touch events feed the detector, and the listener returns whatever
        // onTouchEvent reports as handled.
        findViewById(R.id.toolbar).setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));

        // Hides the cursor in the filter field of the log view.
        logcatView.getRegexEditor().setCursorVisible(false);
        final TextView view = findViewById(R.id.log_id_tv);
        findViewById(R.id.upload_rl).setOnClickListener(view1 -> {
            view.setText("上传中...");

            LogcatUtils.uploadLog(new LogcatUtils.uploadListener() {
                @Override
                public void finish(final String logId) {
                    // runOnUiThread keeps the TextView update on the main thread, whichever thread
                    // uploadLog calls the listener from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setText(logId);
                        }
                    });

                }
            });
        });
    }

    /**
     * Scrolls to the last item at index itemCount - 1, so 40 rows go to position 39; a missing
     * adapter or an empty list is left alone.
     */
    private void scrollToBottom() {
        RecyclerViewCompat recyclerView = logcatView.getLogRecyclerView();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        scrollToBottom();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
