/*
 * Robolectric tests that drive the plugin's static calls as a game would. Each test then turns the
 * intent the plugin fired into a running forum activity so that it can inspect its WebView. setUp
 * runs before every test and makes a plain activity the Unity current activity, then fills in
 * every plugin field. Because of this, each expected URL is the page path followed by the fixed
 * query PARAMS. Other tests check failure paths by finding no started activity and a logged
 * message, and one checks what reached the game object through UnitySendMessage.
 */
package com.dorlavia.unity.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DorlaViaPluginTest {

    /**
     * The query the plugin is expected to append, built from setUp's values and in this order; the
     * UUID and nickname match setGameUUID and setGameNickname, and version 7 matches
     * setVersionCode.
     */
    private static final String PARAMS = "mode=inapp&uuid=u-1&nickname=Nick&version=7&platform=AOS";

    /**
     * Stands in for Unity's player activity; starting an activity from it is recorded rather than
     * performed.
     */
    private Activity game;

    @Before
    public void setUp() {
        // currentActivity is set before any plugin call so the plugin has a context to start the
        // forum screen from.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        DorlaViaPlugin.setGameID("g1");
        DorlaViaPlugin.setServiceKey("service");
        DorlaViaPlugin.setSecretKey("secret");
        DorlaViaPlugin.setGameUUID("u-1");
        DorlaViaPlugin.setGameNickname("Nick");
        DorlaViaPlugin.setAccessToken("token-1");
        DorlaViaPlugin.setVersionCode(7);
    }

    /** Starts the activity the game was asked to start, as Android would, and returns its WebView. */
    private ShadowWebView forumScreen() {
        // getNextStartedActivity removes the recorded intent, so each call consumes one open, and
        // it gives null when nothing was started.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity forum = Robolectric.buildActivity(DorlaViaForumActivity.class, intent).setup().get();
        ViewGroup content = forum.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0));
    }

    @Test
    public void openForumLoadsHomeWithToken() {
        DorlaViaPlugin.OpenForum();
        ShadowWebView web = forumScreen();
        assertEquals("https://forum.example/g1?" + PARAMS, web.getLastLoadedUrl());
        assertEquals("token-1", web.getLastAdditionalHttpHeaders().get("accessToken"));

        // The second open checks form encoding: the spaces become '+', '&' becomes %26 and '#'
        // becomes %23, giving "Kim+%26+Lee+%231".
        DorlaViaPlugin.setGameNickname("Kim & Lee #1");
        DorlaViaPlugin.OpenForum();
        assertEquals("https://forum.example/g1?" + PARAMS.replace("Nick", "Kim+%26+Lee+%231"),
                forumScreen().getLastLoadedUrl());
    }

    @Test
    public void openForumViewPicksSeparator() {
        DorlaViaPlugin.OpenForumView("https://forum.example/g1/topic");
        assertEquals("https://forum.example/g1/topic?" + PARAMS, forumScreen().getLastLoadedUrl());
        // A URL that already has '?' gets PARAMS joined with '&', and one without a query gets
        // '?'.
        DorlaViaPlugin.OpenForumView("https://forum.example/g1/topic?id=3");
        assertEquals("https://forum.example/g1/topic?id=3&" + PARAMS, forumScreen().getLastLoadedUrl());
    }

    @Test
    public void openHelpCarriesEncodedOptions() {
        DorlaViaPlugin.setHelpOptional("subject", "lost items & gold");
        DorlaViaPlugin.OpenHelp();
        String url = forumScreen().getLastLoadedUrl();
        // Only the start and one pair are fixed, so the check holds whatever other pairs the help
        // URL carries.
        assertTrue(url, url.startsWith("https://forum.example/g1/help/inquiry_new?" + PARAMS));
        assertTrue(url, url.contains("&subject=lost+items+%26+gold"));
    }

    @Test
    public void openScreenshotWritesJpegAndHandsItToFileChooser() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG bytes go in, so a JPEG on disk shows the plugin re-encoded the image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        DorlaViaPlugin.OpenScreenshot(png.toByteArray());

        File file = new File(Environment.getExternalStorageDirectory(), "pn_screenshot.jpg");
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);

        ShadowWebView web = forumScreen();
        assertEquals("https://forum.example/g1/forum/thread_new?" + PARAMS, web.getLastLoadedUrl());
        AtomicReference<Uri[]> chosen = new AtomicReference<Uri[]>();
        // The method reference serves as the ValueCallback, and null view and params are passed
        // because the activity's chooser reads neither.
        web.getWebChromeClient().onShowFileChooser(null, chosen::set, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(file)}, chosen.get());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openScreenshotWithUndecodableBytesFromGameThreadOpensNothing() throws Exception {
        Thread gameThread = new Thread(() -> DorlaViaPlugin.OpenScreenshot(new byte[]{1, 2, 3}));
        gameThread.start();
        gameThread.join();
        // Idling the main looper runs anything the game thread posted there, so a start posted
        // from that thread would be recorded before the null check.
        shadowOf(game.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void openChecksConnectionThenFields() {
        ConnectivityManager connectivity = (ConnectivityManager) game
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network is kept so it can be restored for the second half.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, Util.isInternetState returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DorlaViaPlugin.OpenForum();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(logged("Please check your internet connection"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connection is restored first, so this failure can only come from the empty game ID.
        DorlaViaPlugin._gameID = null;
        DorlaViaPlugin.OpenForum();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(logged("Set Game ID"));
    }

    @Test
    public void advertisingIdReachesGameObject() {
        DorlaViaPlugin.AdvertisingID();
        // UnitySendMessage logs "object.method: message" under the "UnityPlayer" tag. The
        // 36-character hex-and-dash pattern is the form of UUID.toString, which is what
        // AdvertisingIdClient returns here.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(log ->
                log.msg.matches("DorlaVia\\.OnADIDReceive: [0-9a-f-]{36}")));
    }

    private static boolean logged(String message) {
        // Matches the whole message exactly, under the plugin's own log tag.
        return ShadowLog.getLogsForTag(DorlaViaPlugin.TAG).stream()
                .anyMatch(log -> message.equals(log.msg));
    }
}
