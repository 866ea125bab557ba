/*
 * Reports the device's active connection as one of four strings: "unavailable" when there is no
 * active network or it is not connected, otherwise "wifi", "mobile", or "connected" for any other
 * network type.
 */
package com.tordavia.android.v.b.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Callers only test for "unavailable" before they send a request.
 */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, so the method returns "unavailable"
        // instead of throwing.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "unavailable";
        }
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "connected";
        }
    }
}
