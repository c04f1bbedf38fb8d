/*
 * Reports whether the device has a usable network connection and labels it WIFI, 2G, 3G, 4G, 5G or
 * NULL. The public checks first verify ACCESS_NETWORK_STATE, then query ConnectivityManager:
 * capability-based APIs from Android 6 on, NetworkInfo on older releases. networkType keeps the
 * last label in a static field shared by all callers and reuses it while the Wi-Fi check still
 * agrees. isShouldFlush turns a label into a bit flag and tests it against a caller-supplied
 * restriction mask.
 */
package com.dalmeto.android.echotracker.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtils {

    private static final String NETWORK_WIFI = "WIFI";
    private static final String NETWORK_2G = "2G";
    private static final String NETWORK_3G = "3G";
    private static final String NETWORK_4G = "4G";
    private static final String NETWORK_5G = "5G";
    private static final String NULL = "NULL";
    /**
     * Last label computed by networkType, shared by every caller of the static method. It starts
     * null, which the cache check treats as empty, so the first call always does a fresh lookup.
     */
    private static String networkType;


    /**
     * @param context the context
     * @return if you have android.Manifest.permission.ACCESS_NETWORK_STATE permission, will return the network is
     * available or not. In other time will return false
     */
    public static boolean isNetworkAvailable(Context context) {
        // A missing ACCESS_NETWORK_STATE permission is reported as no network rather than querying
        // ConnectivityManager.
        if (!PermissionUtils.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ETLog.e("Lack of Manifest.permission.ACCESS_NETWORK_STATE");
            return false;
        }

        // Any exception from the service lookup or the queries is logged and also reported as
        // false.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return isNetworkAvailable(manager);
        } catch (Exception e) {
            ETLog.printStackTrace(e);
        }
        return false;
    }

    /**
     * @see #isNetworkValid(NetworkCapabilities)
     */
    private static boolean isNetworkAvailable(ConnectivityManager manager) {

        // From Android 6 the active Network's capabilities decide, and a null active network or
        // null capabilities falls through to false. Older releases only ask whether the active
        // NetworkInfo is connected.
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = manager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        return isNetworkValid(capabilities);
                    }
                }
            } else {
                NetworkInfo info = manager.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
        }
        return false;
    }

    /**
     * If is under android 6, please use {@link ConnectivityManager#getActiveNetworkInfo()} and
     * {@link android.net.NetworkInfo#isConnected()} to check the network is available or not
     *
     * @param capabilities the network capabilities.
     * @return network is valid or not
     */
    public static boolean isNetworkValid(NetworkCapabilities capabilities) {
        if (capabilities != null) {
            // Any of the listed transports, including the one numbered 7, makes the network count
            // as available on its own, without looking at validation.
            boolean availability = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                            || capabilities.hasTransport(7);
            // NET_CAPABILITY_VALIDATED is consulted only from Android 6 and only matters when no
            // transport matched. For example, a validated network with none of the listed
            // transports still returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return availability
                        || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }

            return availability;
        }
        return false;
    }


    /**
     * @param context the context
     * @return 2G,3G,4G,5G,WIFI,NULL
     */
    public static String networkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A cached real type is returned only while the Wi-Fi check still agrees with it, so a
            // switch between Wi-Fi and cellular is picked up. NULL is never served from the cache,
            // so a failed lookup is retried on the next call.
            if (!TextUtils.isEmpty(networkType) && !NULL.equals(networkType)
                    && (cm == null || NETWORK_WIFI.equals(networkType) == isWiFiNetwork(cm))) {
                // When cm is null the Wi-Fi agreement cannot be checked, so any cached label other
                // than NULL is returned as is.
                return networkType;
            }

            // A permission failure is stored as NULL, which the cache check refuses to serve, so
            // the next call checks again.
            if (!PermissionUtils.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                networkType = NULL;
                return networkType;
            }

            // Connectivity is checked before Wi-Fi, so a device on Wi-Fi without a usable network
            // gets NULL. If cm is null both checks are skipped and the cellular lookup runs
            // directly.
            if (cm != null) {
                if (!isNetworkAvailable(cm)) {
                    networkType = NULL;
                    return networkType;
                }
                if (isWiFiNetwork(cm)) {
                    networkType = NETWORK_WIFI;
                    return networkType;
                }
            }

            // Only non-Wi-Fi connections reach here. Whatever the telephony lookup returns, NULL
            // included, becomes the new cached value.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkType = mobileNetworkType(context, manager, cm);
            return networkType;
        } catch (Exception e) {
            ETLog.printStackTrace(e);
        }

        // Reached only after an exception. The cache is reset to NULL so the next call starts
        // over.
        networkType = NULL;
        return networkType;
    }

    /**
     * see {@link NetworkCapabilities#hasTransport(int)} for {@link NetworkCapabilities#TRANSPORT_WIFI}
     *
     * @return if device connected wifi or not
     */
    private static boolean isWiFiNetwork(ConnectivityManager cm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        } else {
            final NetworkInfo activeNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
        }

        return false;
    }

    /**
     * Derives the cellular generation from the telephony network type. The local networkType
     * shadows the static cache, so assignments here never touch it; only the caller stores the
     * result.
     */
    private static String mobileNetworkType(Context context, TelephonyManager manager, ConnectivityManager cm) {
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (manager != null) {
            // Below Android 11, getNetworkType is read directly. From Android 11,
            // getDataNetworkType is read only with READ_PHONE_STATE or carrier privileges;
            // otherwise the value stays UNKNOWN.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                networkType = manager.getNetworkType();
            } else {
                if (PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        || manager.hasCarrierPrivileges()) {
                    networkType = manager.getDataNetworkType();
                }
            }
        }

        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //TelephonyManager#getDataNetworkType() requires android.Manifest.permission#READ_PHONE_STATE
                return NULL;
            }
            // Before Android 11, an unknown telephony type falls back to the subtype of the active
            // NetworkInfo. That subtype uses the same TelephonyManager numbering, so the switch
            // below applies unchanged.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info != null) {
                networkType = info.getSubtype();
            }
        }
        // Any code not listed, including a type that is still unknown, maps to NULL. For example,
        // LTE yields 4G and HSPAP yields 3G.
        switch (networkType) {
            // 2G
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GPRS:

            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19://TelephonyManager.NETWORK_TYPE_LTE_CA
                return NETWORK_4G;
            case 20://TelephonyManager.NETWORK_TYPE_NR
                return NETWORK_5G;
            default:
                return NULL;
        }
    }

    /**
     * Converts the label to its flag and tests it against the mask. For example, "4G" gives 4:
     * with restriction 6 that is 4 & 6 = 4, so true, and with restriction 8 it is 0, so false.
     * NULL gives 255, which matches any nonzero mask, while a restriction of 0 always gives false.
     */
    public static boolean isShouldFlush(String networkType, int networkRestriction) {
        return (toNetworkType(networkType) & networkRestriction) != 0;
    }

    // Bit flags of the network types, 255 stands for all types
    private static int toNetworkType(String networkType) {
        if (NULL.equals(networkType)) {
            return 255;
        } else if (NETWORK_WIFI.equals(networkType)) {
            return 8;
        } else if (NETWORK_2G.equals(networkType)) {
            return 1;
        } else if (NETWORK_3G.equals(networkType)) {
            return 2;
        } else if (NETWORK_4G.equals(networkType)) {
            return 4;
        } else if (NETWORK_5G.equals(networkType)) {
            return 16;
        }

        // A null or unrecognised label ends here with the same all-types value as NULL, so it is
        // never filtered out by a nonzero mask.
        return 255;
    }
}
