/*
 * Registers the plugin holders under single-bit keys and initializes any subset chosen by a bit
 * mask. ALL is the OR of every registered key, so init() with no argument initializes them all.
 */
package com.beltador.gamelib.Plugin;

import android.app.Application;
import android.util.SparseArray;

import com.beltador.eki_library.log.PGLog;

public class PluginManager {

    /**
     * Each key is a distinct bit so that masks can combine them; a new plugin needs an unused bit.
     */
    public static final int USER = 1 << 0;
    public static final int PAY = 1 << 1;
    public static final int ANALYSE = 1 << 2;
    public static final int SHARE = 1 << 3;
    public static final int PUSH = 1 << 4;
    public static final int ALL;

    // 静态加载插件，holders中插件的注册情况决定是否启用该插件
    private static final SparseArray<PluginHolder> holders = new SparseArray<>();

    static {
        holders.append(USER, PCUser.getInstance());
        holders.append(PAY, PCPay.getInstance());
        holders.append(ANALYSE, PCAnalyse.getInstance());
        holders.append(SHARE, PCShare.getInstance());
        holders.append(PUSH, PCPush.getInstance());

        // ALL is built from the registered keys, so with the five keys here it is 1|2|4|8|16 = 31,
        // and a key not in holders is left out.
        int tmp = 0;
        for (int i = 0; i < holders.size(); i++) {
            tmp |= holders.keyAt(i);
        }
        ALL = tmp;
    }

    public static void onApplicationCreate(Application application) {
        PCAnalyse.getInstance().onApplicationCreate(application);
        PCPush.getInstance().onApplicationCreate(application);
    }

    public static void init() {
        init(ALL);
    }

    public static void init(PluginHolder holder) {
        PGLog.d("init plugin: " + holder);
        try {
            // Throwable is caught and logged, so one failing plugin does not stop the others from
            // initializing.
            holder.init();
        } catch (Throwable t) {
            PGLog.w(t); // 初始化异常，忽略
        }
    }

    /**
     * Keys are visited in ascending order; for example init(PAY | SHARE) = 10 initializes PCPay
     * and then PCShare.
     */
    public static void init(int plugins) {
        for (int i = 0; i < holders.size(); i++) {
            int plugin = holders.keyAt(i);
            if ((plugin & plugins) != 0) {
                init(holders.valueAt(i));
            }
        }
    }
}
