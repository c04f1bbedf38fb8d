/*
 * Adds and removes the floating LOG button on an activity's decor view, finding it again by its
 * view tag so the two calls pair up without holding a reference; showing twice adds nothing, and
 * hiding when no button is there does nothing.
 */
package com.beltador.gamelib.utils.logcat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltador.gamelib.R;

/**
 * A small "LOG" button floating over the activity's content; a tap opens LogcatViewerActivity.
 * It is not shown on the viewer itself.
 */
public class LogcatFloatingWindow {

    private static final String TAG = "dalremex_logcat_floating";

    public static void autoShow(Activity activity) {
        // A finishing activity gets no button.
        if (activity == null || activity.isFinishing() || activity instanceof LogcatViewerActivity) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Returns early if a button is already there, so repeated resumes never stack buttons.
        if (decor.findViewWithTag(TAG) != null) {
            return;
        }
        TextView button = new TextView(activity);
        button.setTag(TAG);
        button.setText(R.string.dalremex_logcat_entry);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xCC333333);
        // Converts 8 dp to pixels, e.g. a density of 2.0 gives 16 px padding on each side.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is the activity it sits on, so no new-task flag is needed to
                // start the viewer.
                v.getContext().startActivity(new Intent(v.getContext(), LogcatViewerActivity.class));
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the button to the end edge, halfway down the window.
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        decor.addView(button, lp);
    }

    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View button = decor.findViewWithTag(TAG);
        if (button != null) {
            decor.removeView(button);
        }
    }
}
