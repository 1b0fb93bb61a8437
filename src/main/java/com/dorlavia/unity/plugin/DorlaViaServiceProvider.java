/*
 * Builds a snapshot of environment and configuration at construction: whether external storage is
 * mounted, the service key, secret key and game ID from the manifest meta-data, and the time in
 * whole seconds. The TelephonyManager field initializer runs before the constructor body and needs
 * UnityPlayer.currentActivity to be set.
 */
package com.dorlavia.unity.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/**
 * Reads DorlaVia configuration from the app manifest meta-data when constructed.
 */
public class DorlaViaServiceProvider {

    public boolean isStorageSupport = false;
    public TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity
            .getSystemService(Context.TELEPHONY_SERVICE);

    public String serviceKey;
    public String secretKey;
    public String gameID;
    public long timestamp;

    public DorlaViaServiceProvider() {
        // Any state other than MEDIA_MOUNTED, including read-only media, leaves this false.
        isStorageSupport = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        try {
            Bundle bundle = UnityPlayer.currentActivity.getPackageManager()
                    .getApplicationInfo(
                            UnityPlayer.currentActivity.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;

            // If the manifest has no meta-data, bundle is null and the keys read as null.
            if (bundle == null)
                bundle = Bundle.EMPTY;
            serviceKey = bundle.getString("dorlavia_service_key");

            secretKey = bundle.getString("dorlavia_secret_key");

            gameID = bundle.getString("dorlavia_id");

            // Milliseconds divided by 1000 and truncated, e.g. 5999 ms gives 5. If the package
            // lookup fails, the keys stay null and timestamp stays 0.
            timestamp = System.currentTimeMillis() / 1000L;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
