/*
 * A static callback list drives one shared receiver. The first registered callback creates the
 * receiver and registers it with the Application; removing the last callback unregisters it and
 * clears sReceiver. Both methods are synchronized on the class, so the list and the receiver
 * change together. onReceive reads the list without the lock, which CopyOnWriteArrayList allows.
 */
package com.beltador.gamelib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltador.gamelib.DALREMEX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity changes (registered with the Application while at least one callback is
 * registered) and tells the callbacks whether the device is connected and over which type.
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

    public interface Callback {
        /**
         * @param connected whether a network is connected now
         * @param type      ConnectivityManager.TYPE_* of the active network, -1 without one
         */
        void onNetworkChanged(boolean connected, int type);
    }

    /**
     * Copy-on-write lets onReceive iterate over a snapshot while callbacks are added or removed.
     */
    private static final List<Callback> CALLBACKS = new CopyOnWriteArrayList<>();
    private static NetworkConnectionReceiver sReceiver;

    public static synchronized void registerCallbacks(Callback callback) {
        // Null and duplicate callbacks are ignored, so each callback is notified once per
        // broadcast.
        if (callback == null || CALLBACKS.contains(callback)) return;
        CALLBACKS.add(callback);
        Context context = DALREMEX.getInstance().getApplication();
        // With no Application yet, the callback is stored but no receiver is registered; a later
        // registration that finds a context registers it.
        if (sReceiver == null && context != null) {
            sReceiver = new NetworkConnectionReceiver();
            context.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void unregisterCallbacks(Callback callback) {
        CALLBACKS.remove(callback);
        Context context = DALREMEX.getInstance().getApplication();
        if (CALLBACKS.isEmpty() && sReceiver != null && context != null) {
            context.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network gives connected false and type -1.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        int type = info == null ? -1 : info.getType();
        for (Callback callback : CALLBACKS) {
            callback.onNetworkChanged(connected, type);
        }
    }
}
