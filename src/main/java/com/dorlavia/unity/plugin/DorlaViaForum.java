/*
 * Turns stored player identity into forum URLs and hands each one to DorlaViaForumActivity. A
 * constructor copies the token, IDs and nickname and looks up the TelephonyManager from
 * UnityPlayer.currentActivity, so that activity must exist when the object is built. Each Open
 * method formats a URL with the UUID and nickname URL-encoded, the version code and platform
 * "AOS", then calls ForumActivity with mode "page", "post" or "help". ForumActivity adds the
 * token, mode and device facts as extras and starts the activity; only "help" also copies the
 * optional map.
 */
package com.dorlavia.unity.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds in-app forum URLs and launches DorlaViaForumActivity with the token and device details
 * as intent extras.
 */
public class DorlaViaForum {

    private String _gameID;
    private String _serviceKey;
    private String _secretKey;
    private String _gameUUID;
    private String _gameNickname;
    private String _token;
    /**
     * Stays 0 when a constructor without versionCode is used, so the URL then carries version=0.
     */
    private int _versionCode;

    /**
     * Set only by the constructors taking an option map; ForumActivity reads it in help mode,
     * which only OpenHelp uses.
     */
    private HashMap<String, String> _helpOptional;

    public TelephonyManager telephonyManager;

    public DorlaViaForum(String token, String gameID, String serviceKey,
                          String secretKey, String gameUUID, String gameNickname) {

        _token = token;
        _gameID = gameID;
        _serviceKey = serviceKey;
        _secretKey = secretKey;
        _gameUUID = gameUUID;
        _gameNickname = gameNickname;

        telephonyManager = (TelephonyManager) UnityPlayer.currentActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public DorlaViaForum(String token, String gameID, String serviceKey,
                          String secretKey, String gameUUID, String gameNickname,
                          int versionCode) {

        _token = token;
        _gameID = gameID;
        _serviceKey = serviceKey;
        _secretKey = secretKey;
        _gameUUID = gameUUID;
        _gameNickname = gameNickname;
        _versionCode = versionCode;

        telephonyManager = (TelephonyManager) UnityPlayer.currentActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public DorlaViaForum(String token, String gameID, String serviceKey,
                          String secretKey, String gameUUID, String gameNickname,
                          HashMap<String, String> option) {

        _token = token;
        _gameID = gameID;
        _serviceKey = serviceKey;
        _secretKey = secretKey;
        _gameUUID = gameUUID;
        _gameNickname = gameNickname;
        _helpOptional = option;

        telephonyManager = (TelephonyManager) UnityPlayer.currentActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public DorlaViaForum(String token, String gameID, String serviceKey,
                          String secretKey, String gameUUID, String gameNickname,
                          int versionCode, HashMap<String, String> option) {

        _token = token;
        _gameID = gameID;
        _serviceKey = serviceKey;
        _secretKey = secretKey;
        _gameUUID = gameUUID;
        _gameNickname = gameNickname;
        _versionCode = versionCode;
        _helpOptional = option;

        telephonyManager = (TelephonyManager) UnityPlayer.currentActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void OpenForum() {
        String url = String
                .format("%s/%s?mode=inapp&uuid=%s&nickname=%s&version=%s&platform=%s", "https://forum.example", _gameID, encode(_gameUUID),
                        encode(_gameNickname), String.valueOf(_versionCode), "AOS");

        ForumActivity(url, "page");
    }

    public void OpenForumView(String sourceURL) {
        String url = String
                .format("%s%smode=inapp&uuid=%s&nickname=%s&version=%s&platform=%s", sourceURL, sourceURL.indexOf("?") > 0 ? "&" : "?", encode(_gameUUID),
                        encode(_gameNickname), String.valueOf(_versionCode), "AOS");

        ForumActivity(url, "page");
    }

    public void OpenScreenshot() {
        String url = String.format(
                "%s/%s/forum/thread_new?mode=inapp&uuid=%s&nickname=%s&version=%s&platform=%s",
                "https://forum.example", _gameID, encode(_gameUUID), encode(_gameNickname),
                String.valueOf(_versionCode), "AOS");

        ForumActivity(url, "post");
    }

    public void OpenHelp() {
        // Opens the new-inquiry path in "help" mode, the one mode in which ForumActivity forwards
        // the optional map.
        String url = String.format(
                "%s/%s/help/inquiry_new?mode=inapp&uuid=%s&nickname=%s&version=%s&platform=%s",
                "https://forum.example", _gameID, encode(_gameUUID), encode(_gameNickname),
                String.valueOf(_versionCode), "AOS");

        ForumActivity(url, "help");
    }

    /**
     * URL-encodes a query value, as setHelpOptional does, so a space becomes "+" and "&" "%26".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On failure the raw value goes into the URL unencoded.
            return value;
        }
    }

    private void ForumActivity(String url, String mode) {

        Intent intent = new Intent(UnityPlayer.currentActivity,
                DorlaViaForumActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("accessToken", _token);
        intent.putExtra("mode", mode);

        intent.putExtra("phoneNetworkCountryISO", telephonyManager.getNetworkCountryIso());
        intent.putExtra("phoneBrand", Build.BRAND);
        intent.putExtra("phoneModel", Build.MODEL);
        intent.putExtra("phoneVersionRelease", Build.VERSION.RELEASE);
        intent.putExtra("phoneVersionSDK", Build.VERSION.SDK_INT);

        // Only "help" adds more extras; "page" and "post" carry just the shared ones above.
        switch (mode) {
            case "help": {
                // Each entry becomes a string extra under its own key, and the key list goes under
                // "helpOptionalKey" so the receiver can find those extras by name. Values arrive
                // as stored, which through DorlaViaPlugin.setHelpOptional means already
                // URL-encoded.
                ArrayList<String> arrKeys = new ArrayList<String>();
                for (String key : _helpOptional.keySet()) {
                    arrKeys.add(key);
                    intent.putExtra(key, _helpOptional.get(key));
                }

                intent.putExtra("helpOptionalKey", arrKeys);
            }
            break;
        }

        UnityPlayer.currentActivity.startActivity(intent);
    }
}
