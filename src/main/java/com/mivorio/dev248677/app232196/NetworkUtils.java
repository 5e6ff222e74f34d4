/*
 * Decides whether the active connection counts as fast by its network type and, for mobile data,
 * its subtype. Having no connectivity service, no active network or a network that is not
 * connected all count as slow. Mobile subtypes outside the listed set, such as GPRS, EDGE, CDMA
 * and 1xRTT, also count as slow. Any network type not listed, such as Bluetooth, counts as slow
 * too.
 */
package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Network checks for the player's retry and play delays. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** True on Wi-Fi, Ethernet, WiMAX or a 3G-or-faster mobile network; false otherwise or with no network. */
    public static boolean isFastNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as slow until it is connected.
        if (info == null || !info.isConnected()) {
            return false;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_WIMAX:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                // For mobile data the subtype decides: UMTS, EVDO, HSPA variants, eHRPD, LTE and
                // NR count as fast.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return true;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }
}
