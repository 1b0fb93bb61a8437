/*
 * Reports whether the device is online by asking ConnectivityManager for the active network and
 * checking that it is connected.
 */
package com.dorlavia.unity.plugin.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    /**
     * True when the device's active network is connected.
     */
    public static boolean isInternetState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No default network gives null, so a null result counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
