package com.beltador.gamelib.Plugin;

import android.content.Context;
import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the plugin list from the asset {@value #CONFIG_FILE}:
 * <pre>
 * rePack=true
 * plugin.1=com.beltador.pcsdktp.OVERSEAUser
 * </pre>
 * plugin.TYPE names the class for a plugin type (1 user, 2 pay, 3 push, 4 share, 5 analytics).
 * The class is built by reflection on each getPlugin call, not when the list is read: a channel
 * user plugin publishes the init result from its constructor, and that must happen inside game init.
 */
public class PluginFactory {
    private static final String CONFIG_FILE = "plugin_config.properties";
    private static PluginFactory mInstance;

    private final Properties mPlugins = new Properties();
    private boolean mRePack;

    public static synchronized PluginFactory getInstance() {
        if (mInstance == null) {
            mInstance = new PluginFactory();
        }
        return mInstance;
    }

    public void loadPluginInfo(Context context) {
        mPlugins.clear();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            mPlugins.load(in);
        } catch (Exception e) {
            PGLog.w(e);
        }
        mRePack = Boolean.parseBoolean(mPlugins.getProperty("rePack", "false").trim());
        PGLog.d("plugins: " + mPlugins);
    }

    /**
     * Returns a new instance of the plugin configured for type, or null when none is configured
     * or it cannot be built.
     */
    public Object getPlugin(int type) {
        String className = mPlugins.getProperty("plugin." + type);
        if (TextUtils.isEmpty(className)) {
            PGLog.d("no plugin of type " + type);
            return null;
        }
        try {
            return Class.forName(className.trim()).newInstance();
        } catch (Exception e) {
            PGLog.w(e);
            return null;
        }
    }

    public boolean isRePack() {
        return mRePack;
    }
}
