package com.beltador.gamelib.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread.
 */
public class ToastUtils {

    /**
     * A toast in the middle of the screen.
     */
    public static void dzCenterToast(final Context context, final String text) {
        if (context == null) return;
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * A toast at the usual place (bottom), from any thread.
     */
    public static void bottomToastOnUiThread(final Context context, final String text) {
        if (context == null) return;
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
