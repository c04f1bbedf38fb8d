/*
 * Exposes one static method that only writes an info log line.
 */
package com.zalsavan.nn4lib;

import android.util.Log;

public class NN4Native{

    private static final String TAG = "unity.NN4PluginActivity";


    public static void ShowDialogInfo( String title, String  content, String buttonName ) {
        Log.i("C#调用了JavaFuncName:","aaa");
    }
}
