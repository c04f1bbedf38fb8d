/*
 * Gathers device, network, display, CPU, memory, disk and time values through static readers
 * grouped in nested classes. The readers draw on Android system services, hidden system properties
 * and the /proc and /sys files. They get a Context from getContext, which prefers the one stored
 * by init and otherwise asks DALREMEX for the application, so readers called before init can still
 * work. init also reads the Android id and serial once and caches them in the Device fields. Most
 * readers catch Throwable and fall back to "", "N/A", "UNKNOWN" or 0.
 */
package com.beltador.gamelib.utils.tlog;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.proguard.EmulatorDetectUtils;
import com.beltador.gamelib.utils.tlog.provider.DeviceIdProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Device, network and time values for the TLog columns. Every reader answers a blank or 0 when the
 * value cannot be read (missing permission, no service), and never throws.
 */
public class TLogUtil {
    /**
     * The number of bytes in a MB. Integer division by M turns byte counts into whole MB, for
     * example 3,221,225,472 / M = 3072.
     */
    private static final int M = 1024 * 1024;
    /**
     * The per-process counter that createEventId adds to the timestamp.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * volatile, so a Context set by init on one thread is seen by readers on other threads.
     */
    private static volatile Context sContext;

    public static void init(Context context) {
        if (context != null) {
            // The application context is kept so that an Activity passed in is not held for the
            // life of the process. If getApplicationContext returns null, the given context is
            // used instead.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        // These lines also run when context is null; the readers then use getContext's fallback.
        // Later code reads the cached fields instead of querying again.
        Device.androidId = Device.androidId();
        Device.serialId = Device.serialId();
    }

    public static Context getContext() {
        Context context = sContext;
        // The result can still be null, and every reader that uses it checks for that.
        return context != null ? context : DALREMEX.getInstance().getApplication();
    }

    /**
     * Unique within the process and increasing: milliseconds * 1000 + a sequence number.
     */
    public static long createEventId() {
        // For example, at 5000 ms with counter value 1234 the id is 5000 * 1000 + 234 = 5,000,234.
        // The modulo keeps the sequence part below 1000.
        return System.currentTimeMillis() * 1000 + SEQ.incrementAndGet() % 1000;
    }

    public static String currentTime() {
        return formatTime(System.currentTimeMillis());
    }

    public static String formatTime(long millis) {
        // A new SimpleDateFormat is made on each call because instances are not safe to share
        // across threads. Locale.US keeps ASCII digits, and the device's default time zone is
        // used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * Offset from UTC in hours, e.g. 8.0 or 5.5.
     */
    public static float getTimeZoneOffset() {
        // The offset at the current instant includes daylight saving. For example, 19,800,000 ms /
        // 3,600,000 = 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /**
     * e.g. "UTC+08:00".
     */
    public static String getUtcTimeZone() {
        // For an offset of -210 minutes, sign is '-', and 210 becomes 3 hours and 30 minutes,
        // giving "UTC-03:30".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "UTC%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    public static String getSystemLang() {
        // A BCP 47 tag such as "en-US".
        return Locale.getDefault().toLanguageTag();
    }

    static String getProp(String key) {
        try {
            // android.os.SystemProperties is hidden from the SDK, so it is reached by reflection.
            // A missing class, blocked access or any other failure gives "".
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return "";
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The cast is unchecked, so the caller's variable type must match the service name. Returns
     * null when no Context is available or the lookup throws.
     */
    @SuppressWarnings("unchecked")
    private static <T> T service(String name) {
        try {
            Context context = getContext();
            return context == null ? null : (T) context.getSystemService(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static class Device {
        /**
         * Filled by init; other code reads these instead of calling androidId() and serialId()
         * again.
         */
        public static volatile String androidId;
        public static volatile String serialId;

        /**
         * The SDK's device id (DeviceIdProvider): Android id, saved OAID or the per-install id.
         */
        public static String deviceId() {
            return nonNull(DeviceIdProvider.getId());
        }

        @SuppressLint("HardwareIds")
        public static String androidId() {
            try {
                Context context = getContext();
                if (context != null) {
                    // Settings.Secure.getString may return null, which becomes "".
                    return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            } catch (Throwable e) {
                PGLog.d("androidId: " + e);
            }
            return "";
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String imei() {
            try {
                TelephonyManager tm = service(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // getImei throws SecurityException without the needed phone permission, or
                    // NoSuchMethodError below API 26. Both are caught and give "".
                    return nonNull(tm.getImei());
                }
            } catch (Throwable e) {
                PGLog.d("imei: " + e);
            }
            return "";
        }

        public static String os() {
            return "Android";
        }

        public static String systemVersion() {
            return nonNull(Build.VERSION.RELEASE);
        }

        public static String brand() {
            return nonNull(Build.BRAND);
        }

        public static String model() {
            return nonNull(Build.MODEL);
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String serialId() {
            try {
                // Build.getSerial exists from API 26 and needs phone-state permission. Any
                // failure, including a missing method on older systems, falls back to the
                // deprecated Build.SERIAL field.
                return nonNull(Build.getSerial());
            } catch (Throwable e) {
                return nonNull(Build.SERIAL);
            }
        }

        public static boolean isEmulator() {
            try {
                // An error during detection counts as "not an emulator".
                return EmulatorDetectUtils.isEmulator();
            } catch (Throwable e) {
                return false;
            }
        }

        public static String userAgent() {
            // The runtime's http.agent property; null becomes "".
            return nonNull(System.getProperty("http.agent"));
        }
    }

    public static class Net {

        public static String getMacAddress() {
            try {
                // Returns the first interface, in enumeration order, that has a non-empty hardware
                // address and is not loopback. If getNetworkInterfaces returns null,
                // Collections.list throws, which is caught and gives "".
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null || mac.length == 0 || ni.isLoopback()) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) sb.append(':');
                        // Each byte becomes two lowercase hex digits, with negative bytes taken as
                        // unsigned, so bytes 0x0a and -1 give "0a:ff".
                        sb.append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            } catch (Throwable e) {
                PGLog.d("mac: " + e);
            }
            return "";
        }

        public static String getMacAddressImm() {
            return getMacAddress();
        }

        public static String simOperator() {
            try {
                TelephonyManager tm = service(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String name = tm.getSimOperatorName();
                    // A null or empty operator name is reported as "N/A", the same as a missing
                    // service or a failure.
                    return TextUtils.isEmpty(name) ? "N/A" : name;
                }
            } catch (Throwable e) {
                PGLog.d("simOperator: " + e);
            }
            return "N/A";
        }

        /**
         * "WIFI", "2G".."5G", "MOBILE", "ETHERNET", "NONE" or "UNKNOWN".
         */
        @SuppressLint("MissingPermission")
        public static String networkType() {
            try {
                ConnectivityManager cm = service(Context.CONNECTIVITY_SERVICE);
                // The checks run in order: no service gives "UNKNOWN", no active network or
                // capabilities gives "NONE", then Wi-Fi is tested before Ethernet and cellular. A
                // network with several transports therefore reports "WIFI".
                if (cm == null) return "UNKNOWN";
                Network network = cm.getActiveNetwork();
                NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
                if (caps == null) return "NONE";
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "WIFI";
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ETHERNET";
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    String xg = xg();
                    // Cellular of unknown generation is reported as "MOBILE". Other transports
                    // fall through to "UNKNOWN".
                    return TextUtils.isEmpty(xg) ? "MOBILE" : xg;
                }
            } catch (Throwable e) {
                PGLog.d("networkType: " + e);
            }
            return "UNKNOWN";
        }

        /**
         * Generation of the mobile network: "2G".."5G", or "" when unknown.
         */
        @SuppressLint("MissingPermission")
        public static String xg() {
            try {
                TelephonyManager tm = service(Context.TELEPHONY_SERVICE);
                if (tm == null) return "";
                // getDataNetworkType needs phone-state permission. A SecurityException is caught
                // and gives "". Codes not listed, such as NETWORK_TYPE_UNKNOWN, also give "".
                switch (tm.getDataNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    // IWLAN is counted as 4G.
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    default:
                        return "";
                }
            } catch (Throwable e) {
                return "";
            }
        }

        public static int wifiRssi() {
            try {
                WifiManager wm = service(Context.WIFI_SERVICE);
                WifiInfo info = wm == null ? null : wm.getConnectionInfo();
                // 0 when there is no Wi-Fi service or no connection info.
                return info == null ? 0 : info.getRssi();
            } catch (Throwable e) {
                return 0;
            }
        }

        /**
         * Mobile signal strength in dBm, 0 when unknown.
         */
        public static int getDbm() {
            try {
                TelephonyManager tm = service(Context.TELEPHONY_SERVICE);
                SignalStrength ss = tm == null ? null : tm.getSignalStrength();
                // getSignalStrength and getCellSignalStrengths need newer API levels. On older
                // systems the missing method is caught and gives 0. Only the first cell entry is
                // used.
                if (ss != null && !ss.getCellSignalStrengths().isEmpty()) {
                    return ss.getCellSignalStrengths().get(0).getDbm();
                }
            } catch (Throwable e) {
                PGLog.d("dbm: " + e);
            }
            return 0;
        }

        /**
         * 0 no network, 1 wifi, 2 mobile, 3 other.
         */
        public static int networkStatus() {
            String type = networkType();
            if ("NONE".equals(type)) return 0;
            if ("WIFI".equals(type)) return 1;
            // Generation labels such as "4G" end in 'G' and map to 2. "ETHERNET" and "UNKNOWN"
            // fall through to 3.
            if (type.endsWith("G") || "MOBILE".equals(type)) return 2;
            return 3;
        }

        /**
         * "host:port" of the HTTP proxy in use, or "".
         */
        public static String proxy() {
            // Reads the JVM's proxy properties. Host h with port 8080 gives "h:8080", and a host
            // with no port gives the host alone.
            String host = System.getProperty("http.proxyHost");
            if (TextUtils.isEmpty(host)) return "";
            String port = System.getProperty("http.proxyPort");
            return TextUtils.isEmpty(port) ? host : host + ":" + port;
        }

        /**
         * The DNS servers of the active network, comma separated.
         */
        @SuppressLint("MissingPermission")
        public static String dns() {
            try {
                ConnectivityManager cm = service(Context.CONNECTIVITY_SERVICE);
                Network network = cm == null ? null : cm.getActiveNetwork();
                LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
                if (lp != null) {
                    StringBuilder sb = new StringBuilder();
                    // An empty server list gives "", the same as no network.
                    for (InetAddress address : lp.getDnsServers()) {
                        if (sb.length() > 0) sb.append(',');
                        sb.append(address.getHostAddress());
                    }
                    return sb.toString();
                }
            } catch (Throwable e) {
                PGLog.d("dns: " + e);
            }
            return "";
        }

        public static String getIpv4() {
            return ip(true);
        }

        public static String getIpv6() {
            return ip(false);
        }

        private static String ip(boolean v4) {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (ni.isLoopback() || !ni.isUp()) continue;
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        if (address.isLoopbackAddress() || address.isLinkLocalAddress()) continue;
                        // && binds tighter than ||, so this is (v4 and IPv4) or (not v4 and IPv6).
                        // The first matching address across all interfaces wins.
                        if (v4 && address instanceof Inet4Address || !v4 && address instanceof Inet6Address) {
                            String ip = address.getHostAddress();
                            // Drops a zone suffix such as "%wlan0" from the address text.
                            int scope = ip.indexOf('%');
                            return scope < 0 ? ip : ip.substring(0, scope);
                        }
                    }
                }
            } catch (Throwable e) {
                PGLog.d("ip: " + e);
            }
            return "";
        }
    }

    public static class Display {
        /**
         * Uses the app's resource metrics. Every Display reader gives 0 when there is no Context.
         */
        private static DisplayMetrics metrics() {
            try {
                Context context = getContext();
                return context == null ? null : context.getResources().getDisplayMetrics();
            } catch (Throwable e) {
                return null;
            }
        }

        public static int width() {
            DisplayMetrics m = metrics();
            return m == null ? 0 : m.widthPixels;
        }

        public static int height() {
            DisplayMetrics m = metrics();
            return m == null ? 0 : m.heightPixels;
        }

        public static int densityDpi() {
            DisplayMetrics m = metrics();
            return m == null ? 0 : m.densityDpi;
        }
    }

    public static class Cpu {
        private static String cpuInfo(String key) {
            // Lines are "key : value". The key is trimmed and compared without case, and the first
            // match wins. colon > 0 skips lines with no key. A missing file or any error gives "".
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
                        return line.substring(colon + 1).trim();
                    }
                }
            } catch (Throwable ignore) {
            }
            return "";
        }

        public static String cpuHardware() {
            String hardware = cpuInfo("Hardware");
            // If /proc/cpuinfo has no Hardware line, Build.HARDWARE is used.
            return TextUtils.isEmpty(hardware) ? nonNull(Build.HARDWARE) : hardware;
        }

        public static String getCpuFamilyName() {
            String name = cpuInfo("model name");
            // The fallback order is model name, then Hardware, then the primary ABI such as
            // "arm64-v8a".
            if (TextUtils.isEmpty(name)) name = cpuInfo("Hardware");
            if (TextUtils.isEmpty(name)) name = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
            return nonNull(name);
        }

        public static int getCpuCount() {
            return Runtime.getRuntime().availableProcessors();
        }

        /**
         * Highest frequency of cpu0 in kHz, 0 when unknown.
         */
        public static long getCpuFreq() {
            try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
                // The file holds kHz, for example 2841600 for 2.84 GHz. An empty file makes
                // readLine return null; the resulting exception is caught and gives 0.
                return Long.parseLong(reader.readLine().trim());
            } catch (Throwable e) {
                return 0;
            }
        }
    }

    public static class Memory {
        /**
         * The heap the app may use, in MB.
         */
        public static long appMemFormat() {
            // maxMemory is the heap limit, not current use. For example, 536,870,912 / M = 512.
            return Runtime.getRuntime().maxMemory() / M;
        }

        /**
         * The device RAM, in MB.
         */
        public static long totalMemFormat() {
            try {
                ActivityManager am = service(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(info);
                    // totalMem is in bytes; 0 or less is treated as unknown.
                    if (info.totalMem > 0) return info.totalMem / M;
                }
            } catch (Throwable e) {
                PGLog.d("totalMem: " + e);
            }
            return 0;
        }
    }

    public static class Disk {
        private static File dataDir() {
            Context context = getContext();
            // With no Context, the root filesystem is measured instead.
            return context == null ? new File("/") : context.getFilesDir();
        }

        /**
         * Size of the app's data storage, in MB.
         */
        public static long diskSizeFormat() {
            try {
                // getTotalSpace reports the whole partition that holds filesDir, not the app's own
                // usage.
                return dataDir().getTotalSpace() / M;
            } catch (Throwable e) {
                return 0;
            }
        }

        public static long diskFreeSizeFormat() {
            try {
                // The space this app can still use on that partition.
                return dataDir().getUsableSpace() / M;
            } catch (Throwable e) {
                return 0;
            }
        }
    }

    public static class Gpu {
        /**
         * The GL driver the ROM names (ro.hardware.egl), or "".
         */
        public static String getVendor() {
            // Read through getProp, so any failure gives "".
            return nonNull(getProp("ro.hardware.egl"));
        }
    }
}
