/*
 * Static entry points that an Application forwards its lifecycle to. attachBaseContext wires up
 * the DALREMEX singleton, logging, the network client, plugin info and resource config. onCreate
 * then initialises preferences, LitePal storage, Qos, local logcat output, the downloader,
 * plugins, permission callbacks and TLog. Each of the two is synchronized and guarded by its own
 * volatile flag, so repeat calls do nothing. A flag is set only after every step returns, so a
 * step that throws leaves it false, and a later call starts over from the first step.
 */
package com.beltador.gamelib.sdk;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.beltador.eki_library.log.LogNode;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PluginFactory;
import com.beltador.gamelib.Plugin.PluginManager;
import com.beltador.gamelib.callback.ActivityLifecycleListener;
import com.beltador.gamelib.internal.DALREMEXOnFetchClientConfigListener;
import com.beltador.gamelib.model.bean.ServerConfig;
import com.beltador.gamelib.utils.PermissionUtils;
import com.beltador.gamelib.utils.ResUtils;
import com.beltador.gamelib.utils.RetrofitClientManager;
import com.beltador.gamelib.utils.download.Downloader;
import com.beltador.gamelib.utils.logcat.LogcatUtils;
import com.beltador.gamelib.utils.logger.FileLogListener;
import com.beltador.gamelib.utils.tlog.TLogInitial;
import com.beltador.gamelib.utils.tlog.log.qos.Qos;

import org.litepal.LitePal;

public class Sdk {
    /**
     * Set when onCreate begins its work and stays 0 until then.
     */
    private static long sdkTimeMillis = 0L;
    public static long getSdkTimeMillis() {
        return sdkTimeMillis;
    }

    private static final String TAG = "DALREMEX";

    private static volatile boolean baseContextAttached = false;

    private static volatile boolean onCreated = false;

    public static synchronized void onCreate(Application application) {
        if (onCreated)
            return;
        sdkTimeMillis = System.currentTimeMillis();
        PCPrefer.initialize(application);
        DALREMEX.getInstance().onApplicationCreate(application);
        LitePal.initialize(application);
        Qos.init(application);
        LogcatUtils.writeLocalLog(application);
        Downloader.init(application);
        PluginManager.onApplicationCreate(application);
        PermissionUtils.registerPermissionRequestCallback();
        TLogInitial.init();
        onCreated = true;
    }

    public static void onTerminate(Application application) {
        DALREMEX.getInstance().onTerminate();
    }

    public static synchronized void attachBaseContext(Application application, Context appContext) {
        if (baseContextAttached)
            return;
        // MultiDex.install comes first so that classes kept in secondary dex files can be loaded
        // by the steps after it.
        MultiDex.install(application);
        DALREMEX sdk = DALREMEX.getInstance();
        sdk.setApplication(application);
        sdk.addOnFetchConfigListener(new DALREMEXOnFetchClientConfigListener());
        sdk.addOnFetchConfigListener(new DALREMEX.InternalOnFetchClientConfigListener());
        PGLog.setApplication(application);
        PGLog.init(sdk.isDebugMode(application), TAG, new FileLogListener());
        // SdkLogNode decides whether to print, and ExceptionNode is linked after it as its next
        // node.
        SdkLogNode node = new SdkLogNode();
        node.setNext(new ExceptionNode());
        PGLog.setLogNode(node);
        RetrofitClientManager.setupRetrofitClient(application);
        PluginFactory.getInstance().loadPluginInfo(appContext);
        ResUtils.fetchConfig(appContext);
        sdk.onAttachBaseContext(appContext);
        baseContextAttached = true;
    }

    public static boolean isBaseContextAttached() {
        return baseContextAttached;
    }

    public static boolean isOnCreated() {
        return onCreated;
    }

    public static ActivityLifecycleListener delegateListener() {
        return new ActivityLifecycleDelegate();
    }

    public static ActivityLifecycleListener proxyListener() {
        return ActivityLifecycleInvocationHandler.proxyInstance();
    }

    public static class SdkLogNode extends PGLog.DeveloperNode {

        @Override
        public boolean shouldPrintLog(int priority, String tag, String msg, Throwable tr) {
            // Logging is allowed when the developer node already allows it, or else when the
            // server config has been fetched and its log switch equals 1; with no config yet, only
            // the developer rule applies.
            boolean should = super.shouldPrintLog(priority, tag, msg, tr);
            if (should) {
                return true;
            }
            ServerConfig config = DALREMEX.getInstance().getServerConfig();
            return config != null && config.getLogSwitch() == 1;
        }

        @Override
        public void println(int priority, String tag, String msg, Throwable tr) {
            super.println(priority, tag, msg, tr);
        }
    }

    public static class ExceptionNode implements LogNode {

        @Override
        public void println(int priority, String tag, String msg, Throwable tr) {
            // Only the throwable's stack trace is written, at the message's priority and tag; msg
            // is ignored, and a call without a throwable writes nothing.
            if (tr != null) {
                Log.println(priority, tag, Log.getStackTraceString(tr));
            }
        }
    }

}
