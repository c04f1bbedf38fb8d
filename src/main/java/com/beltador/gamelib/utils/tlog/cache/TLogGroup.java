/*
 * Keeps the registry of cache log types. A static concurrent queue is seeded in a fixed order with
 * the high-importance, SdkRouterEvent, QoS, common and qos_json types, and callers may add or
 * remove more at runtime. Readers get a de-duplicated snapshot copy, so iterating it is not
 * disturbed by a concurrent add or remove. Three of the built-in types refuse removal.
 */
package com.beltador.gamelib.utils.tlog.cache;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.ServerConfig;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TLogGroup {

    /**
     * A concurrent queue lets add and remove run from any thread without locks; it keeps
     * duplicates, which getTLogGroup collapses.
     */
    private final static Collection<TLogType> Group = new ConcurrentLinkedQueue<>();

    public final static TLogType COMMON = new CommonGroup();

    public final static TLogType QOS = new QosGroup();

    public static final TLogType HighImportance = new HighImportance();

    static {
        // Insertion order here becomes the iteration order of every snapshot, so HighImportance
        // comes first and the qos_json entry last.
        Group.add(HighImportance);

        Group.add(TLogType.SdkRouterEvent);

        Group.add(QOS);

        Group.add(COMMON);

        Group.add(new QosJson("qos_json"));
    }


    public static Collection<? extends TLogType> getTLogGroup() {
        // The LinkedHashSet copy keeps queue order but drops entries that compare equal, so adding
        // COMMON a second time still yields it once.
        return new LinkedHashSet<>(Group);
    }

    public static void add(final TLogType type) {
        Group.add(type);
    }

    public static void remove(final TLogType type) {
        // Only HighImportance, COMMON and QOS are protected; SdkRouterEvent, the qos_json entry
        // and anything added later can be removed.
        if (!HighImportance.equals(type) && !COMMON.equals(type) && !QOS.equals(type)) {
            Group.remove(type);
        } else {
            PGLog.d(type + " unable remove from TLogGroup");
        }
    }

    /**
     * Passes a null name and is cached under "importance" with Integer.MAX_VALUE as its count, so
     * there is no practical cap on entries.
     */
    private static class HighImportance extends TLogType.DefaultType {

        public HighImportance() {
            super(null);
        }

        @Override
        public String cacheDir() {
            return "importance";
        }

        @Override
        public int cacheCount() {
            return Integer.MAX_VALUE;
        }
    }

    private static class QosGroup extends TLogType.QosType {

        public QosGroup() {
            super("Qos");
        }

    }

    private static class CommonGroup extends TLogType.DefaultType {

        public CommonGroup() {
            super("Common");
        }

    }

    public static class QosJson extends TLogType.DefaultType {

        public QosJson(String name) {
            super(name);
        }

        @Override
        public int cacheCount() {
            // Uses the server's tlog count only when config exists and the count is positive; a
            // count of 0, a negative count or missing config falls back to the DefaultType count.
            ServerConfig serverConfig = DALREMEX.getInstance().getServerConfig();
            if (serverConfig != null) {
                int tlogCount = serverConfig.getTlogCount();
                if (tlogCount > 0) {
                    return tlogCount;
                }
            }
            return super.cacheCount();
        }

        @Override
        public String cacheDir() {
            return "qos_json";
        }

        @Override
        public boolean canReport() {
            return true;
        }
    }
}
