/*
 * Extends the Unity activity so that Bugly crash reporting starts before the base onCreate runs,
 * and logs each lifecycle callback before passing it to the superclass. One
 * AndroidOnConfigurationChangedCallBack can be registered. After each configuration change the
 * activity reads the display's real metrics into a reused DisplayMetrics and reports the width and
 * height in pixels.
 */
package com.zalsavan.nn4lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.beltador.gamelib_unity.DalremexUnityActivity;
import com.tencent.bugly.crashreport.CrashReport;

public class NN4PlayerActivity extends DalremexUnityActivity {

	private static final String TAG = "unity.NN4PluginActivity";
	private DisplayMetrics _screenSize = new DisplayMetrics();
	private AndroidOnConfigurationChangedCallBack mConfigChangeCB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate, Buggly is initialized!");
		// Crash reporting starts first, so it is active before the rest of onCreate runs.
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		//向主活动发起 fcm 请求检测
		if (mUnityPlayer != null) {
			Log.d(TAG, "onCreate, FCM request check!");
			// A player instance that exists at this point is shut down and cleared before
			// super.onCreate runs.
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}


		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
		super.onLowMemory(); // always call super class for necessary
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d(TAG, "onTrimMemory");
		super.onTrimMemory(level); // always call super class for necessary
	}

	public void SetOnConfigurationChangedCb(AndroidOnConfigurationChangedCallBack cb)
	{
		// Only one callback is held: a later call replaces it, and null stops notifications.
		mConfigChangeCB = cb;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		if(mConfigChangeCB != null)
		{
			// Real metrics give the full display size, including system decoration areas, not just
			// the app window.
			this.getWindowManager().getDefaultDisplay().getRealMetrics(_screenSize);
			mConfigChangeCB.OnScreenSizeChanged(_screenSize.widthPixels, _screenSize.heightPixels);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent, no firebase");
		super.onNewIntent(intent);
	}
}
