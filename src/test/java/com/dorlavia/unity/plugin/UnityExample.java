/*
 * Runs the plugin end to end as a game would and prints what each step produced rather than
 * asserting. It first reads the config through DorlaViaServiceProvider from manifest meta-data and
 * copies it into the plugin's setters. Next it opens the home, a notice, the help page and a
 * screenshot post, launching a forum activity after each open. Last it requests the advertising ID
 * and prints every message the game object received.
 */
package com.dorlavia.unity.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

/**
 * Does a game's part: Unity's player activity, the manifest's config, the script's calls, and
 * Android starting the forum screen from each intent sent. Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Unity's player activity, which records every activity the plugin starts.
     */
    private Activity game;

    @Test
    public void run() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;

        Bundle metaData = new Bundle();
        metaData.putString("dorlavia_service_key", "example-service-key");
        metaData.putString("dorlavia_secret_key", "example-secret-key");
        metaData.putString("dorlavia_id", "example-game");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = metaData;
        // The provider is built after the meta-data is in place, and its three values then feed
        // the plugin's setters.
        DorlaViaServiceProvider provider = new DorlaViaServiceProvider();

        DorlaViaPlugin.setGameID(provider.gameID);
        DorlaViaPlugin.setServiceKey(provider.serviceKey);
        DorlaViaPlugin.setSecretKey(provider.secretKey);
        DorlaViaPlugin.setGameUUID("player-42");
        DorlaViaPlugin.setGameNickname("Hero");
        DorlaViaPlugin.setAccessToken("access-token");
        DorlaViaPlugin.setVersionCode(3);
        // The help option is set before the first open, and only the help page prints it, as
        // "server=Asia+1+%26+2".
        DorlaViaPlugin.setHelpOptional("server", "Asia 1 & 2");

        DorlaViaPlugin.OpenForum();
        showForumScreen();
        DorlaViaPlugin.OpenForumView("https://forum.example/example-game/notice?id=9");
        showForumScreen();
        DorlaViaPlugin.OpenHelp();
        showForumScreen();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes go through OpenScreenshot, which both writes the image and starts the post
        // screen.
        DorlaViaPlugin.OpenScreenshot(png.toByteArray());
        showForumScreen();

        DorlaViaPlugin.AdvertisingID();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("game received " + item.msg);
        }
    }

    private void showForumScreen() {
        // Each call consumes the one intent the preceding open recorded, so calls must alternate
        // with opens or this intent is null.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity forum = Robolectric.buildActivity(DorlaViaForumActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) forum.findViewById(android.R.id.content)).getChildAt(0);
        // The printed URL is the WebView's last load, which includes any help pairs or separator
        // the activity and the plugin added.
        System.out.println(intent.getStringExtra("mode") + ": " + shadowOf(webView).getLastLoadedUrl());
    }
}
