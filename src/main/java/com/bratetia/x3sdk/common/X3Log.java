/*
 * Wraps android.util.Log behind one static switch that starts false: v and d print only after
 * SetLogEnable(true), while i, w and e print whatever the switch says. The flag is a plain static
 * field read and written without synchronization.
 */
package com.bratetia.x3sdk.common;

import android.util.Log;

public class X3Log {
    private static boolean LOG_ENABLE = false;

    public static void SetLogEnable(boolean enable)
    {
        LOG_ENABLE = enable;
    }

    public static boolean GetLogEnable()
    {
        return LOG_ENABLE;
    }

    public static void v(String TAG, String msg)
    {
        if (LOG_ENABLE)
        {
            Log.v(TAG, msg);
        }
    }

    public static void d(String TAG, String msg)
    {
        if (LOG_ENABLE)
        {
            Log.d(TAG, msg);
        }
    }

    public static void i(String TAG, String msg)
    {
        Log.i(TAG, msg);
    }

    public static void w(String TAG, String msg)
    {
        Log.w(TAG, msg);
    }

    public static void e(String TAG, String msg)
    {
        Log.e(TAG, msg);
    }
}
