/*
 * Unity host activity that passes each Android lifecycle, permission and activity-result callback
 * to the SDK's proxy listener after the Unity player has handled it. It also relays SDK messages
 * back into Unity. In onCreate it registers itself and a listener with DALREMEX, so SDK messages
 * reach the Unity object named by mGameObjectName through its RouterResult method, and it stores
 * any launch deep link. Unity calls paperRouter to run SDK routes on the UI thread.
 */
package com.beltador.gamelib_unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.beltador.gamelib.PCRouter;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.callback.ActivityLifecycleListener;
import com.beltador.gamelib.sdk.Sdk;
import com.beltador.gamelib.utils.dlink.LinkDataManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class DalremexUnityActivity extends UnityPlayerActivity {

    private final ActivityLifecycleListener delegate = Sdk.proxyListener();
    /**
     * Target of UnitySendMessage; sendCallback reads it at each send, so setGameObjectName affects
     * every later callback.
     */
    private String mGameObjectName = "(u8sdk_callback)"; //默认Unity中接收回调的物体名称

    private void sendCallback(String callbackMsg) {
        // Null becomes an empty string so Unity always receives a string message.
        if(null == callbackMsg){
            callbackMsg = "";
        }
        UnityPlayer.UnitySendMessage(mGameObjectName, "RouterResult", callbackMsg);
    }

    //改变Unity中回调接收物体的名称
    protected void setGameObjectName(String newName) {
        mGameObjectName = newName;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity and the listener are set on DALREMEX before the delegate's onCreate runs,
        // so both are in place when it starts.
        DALREMEX.getInstance().setActivity(this);
        DALREMEX.getInstance().setListener(callbackMsg -> sendCallback(callbackMsg));
        delegate.onCreate(this, savedInstanceState);

        Uri uri = getIntent().getData();
        // Only the launch intent's data is stored; onNewIntent passes later intents to the
        // delegate without setting deeplinkUri.
        if (uri != null) {
            LinkDataManager.deeplinkUri = uri;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Each override calls super first and then the delegate, so the SDK sees every event after
        // Unity's player has handled it.
        super.onNewIntent(intent);
        delegate.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        delegate.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.onStop(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        delegate.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        delegate.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        delegate.onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(this, outState);
    }

    public void paperRouter(String route, String params) {
        // Posts to the UI thread, so PCRouter.router runs there whichever thread calls this; route
        // and params are passed on unchanged.
        this.runOnUiThread(() -> PCRouter.router(route, params));
    }

}
