package com.beltador.gamelib.utils.tlog.cache;

import com.beltador.gamelib.utils.tlog.ActiveEvent;

/**
 * A cache group of failed logs: its directory, how many logs it keeps, the Unity route of its
 * reports and the URL query its logs are posted with.
 */
public abstract class TLogType {
    public static final int DEFAULT_CACHE_COUNT = 100;

    public static final TLogType SdkRouterEvent = new DefaultType("SDKRouterEvent");
    public static final TLogType QosLogin = new QosType("QOSLogin");

    private final String name;

    protected TLogType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    /**
     * The Unity route the report answered, "" when none.
     */
    public String router() {
        return "";
    }

    /**
     * Query appended to the TLog URL when a cached log is sent again, "" for none.
     */
    public String urlQueries() {
        return "";
    }

    public String cacheDir() {
        return name;
    }

    public int cacheCount() {
        return DEFAULT_CACHE_COUNT;
    }

    /**
     * Cached logs are sent again only after the active event (nothing leaves before it).
     */
    public boolean canReport() {
        return ActiveEvent.getInstance().isActivated();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        String dir = cacheDir();
        return dir != null ? dir.equals(((TLogType) o).cacheDir()) : ((TLogType) o).cacheDir() == null;
    }

    @Override
    public int hashCode() {
        String dir = cacheDir();
        return getClass().hashCode() * 31 + (dir == null ? 0 : dir.hashCode());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + cacheDir() + ")";
    }

    public static class DefaultType extends TLogType {
        public DefaultType(String name) {
            super(name);
        }
    }

    public static class QosType extends TLogType {
        public QosType(String name) {
            super(name);
        }
    }
}
