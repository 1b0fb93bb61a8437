/*
 * Checks that DorlaViaServiceProvider fills its keys and game ID from the app manifest's meta-data
 * and that it flags external storage as supported. The test places a meta-data Bundle into the
 * package info Robolectric serves and marks storage as mounted. Only then does it construct the
 * provider, because the fields are asserted straight after construction.
 */
package com.dorlavia.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DorlaViaServiceProviderTest {

    @Test
    public void readsManifestMetaData() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        Bundle metaData = new Bundle();
        metaData.putString("dorlavia_service_key", "service");
        metaData.putString("dorlavia_secret_key", "secret");
        metaData.putString("dorlavia_id", "g1");
        // Writing into the mutable package info makes later PackageManager lookups for this
        // package return this Bundle as the application meta-data.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = metaData;
        // Mounted storage is what the assertion on isStorageSupport expects to be true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        DorlaViaServiceProvider provider = new DorlaViaServiceProvider();

        assertEquals("service", provider.serviceKey);
        assertEquals("secret", provider.secretKey);
        assertEquals("g1", provider.gameID);
        assertTrue(provider.isStorageSupport);
    }
}
