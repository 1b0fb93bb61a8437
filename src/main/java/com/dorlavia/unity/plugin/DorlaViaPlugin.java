/*
 * Holds plugin configuration in static fields that Unity fills through the setters, then opens
 * forum screens from it. Each Open method checks connectivity through Util.isInternetState and
 * then the required fields in a fixed order; the first failure is thrown and caught within the
 * same method, so it is only logged under TAG and the Unity caller gets no signal. When the checks
 * pass, a Runnable posted to the UI thread receives the current values through its init method and
 * there calls the matching DorlaViaForum method. AdvertisingID works apart from this and answers
 * Unity through UnitySendMessage.
 */
package com.dorlavia.unity.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dorlavia.unity.plugin.common.Util;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Static bridge called from Unity: setters store config, and Open methods check it and then build
 * a DorlaViaForum on the UI thread.
 */
public class DorlaViaPlugin {

    /**
     * Log tag for every failure the Open methods log.
     */
    final static String TAG = "DorlaViaPlugin";

    /**
     * Static state shared by all callers; values persist until overwritten and nothing resets
     * them. Each string must be non-null before any Open method proceeds, while _versionCode
     * defaults to 0.
     */
    static String _gameID;
    static String _ServiceKey;
    static String _SecretKey;
    static String _gameUUID;
    static String _gameNickname;
    static String _accessToken;
    static int _versionCode;

    /**
     * Holds URL-encoded values; only OpenHelp forwards this map, and entries are never removed, so
     * keys from earlier calls stay.
     */
    static HashMap<String, String> _helpOptional = new HashMap<String, String>();

    public static void setGameID(String gameID) {
        // Logs the raw game ID at debug level under a tag built from the method name.
        Log.d("=======setGameID", gameID);
        DorlaViaPlugin._gameID = gameID;
    }

    public static void setServiceKey(String serviceKey) {
        DorlaViaPlugin._ServiceKey = serviceKey;
    }

    public static void setSecretKey(String SecretKey) {
        DorlaViaPlugin._SecretKey = SecretKey;
    }

    public static void setGameUUID(String gameUUID) {
        DorlaViaPlugin._gameUUID = gameUUID;
    }

    public static void setGameNickname(String gameNickname) {
        DorlaViaPlugin._gameNickname = gameNickname;
    }

    public static void setAccessToken(String accessToken) {
        DorlaViaPlugin._accessToken = accessToken;
    }

    public static void setVersionCode(int versionCode) {
        DorlaViaPlugin._versionCode = versionCode;
    }

    public static void setHelpOptional(String key, String value) {
        try {
            // Stored encoded, so DorlaViaForum passes it on without encoding again. A repeated key
            // replaces the earlier value; if encoding throws, the trace is printed and the map is
            // left unchanged.
            String encodedValue = URLEncoder.encode(value, "UTF-8");

            _helpOptional.put(key, encodedValue);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking Play Services call. The result, which may be null, goes to the Unity object
     * "DorlaVia" method "OnADIDReceive".
     */
    public static void AdvertisingID() {
        // Any of the three Play Services failures only prints a trace and leaves adInfo null.
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient
                    .getAdvertisingIdInfo(UnityPlayer.currentActivity);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With adInfo null, getId throws NullPointerException, caught here so advertId stays null
        // and Unity still gets a message.
        String advertId = null;
        try {
            advertId = adInfo.getId();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage("DorlaVia", "OnADIDReceive", advertId);
    }

    public static void OpenForum() {
        try {
            // Connectivity is checked first, so an offline call logs that even when fields are
            // unset; the field checks then stop at the first null in the order listed, e.g. with
            // both game ID and access token unset only "Set Game ID" is logged.
            if (!Util.isInternetState(UnityPlayer.currentActivity)) {
                throw new InternetConnectionException(
                        "Please check your internet connection");
            } else if (_gameID == null)
                throw new Exception("Set Game ID");
            else if (_ServiceKey == null)
                throw new Exception("Set Service Key");
            else if (_SecretKey == null)
                throw new Exception("Set Secret Kety");
            else if (_gameUUID == null)
                throw new Exception("Set Game Unique User ID");
            else if (_gameNickname == null)
                throw new Exception("Set Game Nickname");
            else if (_accessToken == null)
                throw new Exception("Set Access Token");

            // The anonymous Runnable's own fields shadow the statics; init copies the statics now
            // and returns the Runnable itself, so setter calls made before run executes do not
            // change what opens.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                private String _gameID;
                private String _serviceKey;
                private String _secretKey;
                private String _gameUUID;
                private String _gameNickname;
                private int _versionCode;
                private String _token;

                public Runnable init(String token, String gameID,
                                     String serviceKey, String secretKey, String gameUUID,
                                     String gameNickname, int versionCode) {
                    this._token = token;
                    this._gameID = gameID;
                    this._serviceKey = serviceKey;
                    this._secretKey = secretKey;
                    this._gameUUID = gameUUID;
                    this._gameNickname = gameNickname;
                    this._versionCode = versionCode;
                    return this;
                }

                @Override
                public void run() {
                    // Uses the constructor without an option map, so no help extras are added on
                    // this path.
                    DorlaViaForum dorlaViaForum = new DorlaViaForum(_token,
                            _gameID, _serviceKey, _secretKey, _gameUUID,
                            _gameNickname, _versionCode);
                    dorlaViaForum.OpenForum();
                }
            }.init(_accessToken, _gameID, _ServiceKey, _SecretKey, _gameUUID,
                    _gameNickname, _versionCode));
        } catch (InternetConnectionException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * url reaches the Runnable as a captured final parameter rather than through init, and is
     * extended as DorlaViaForum.OpenForumView describes.
     */
    public static void OpenForumView(final String url) {
        try {
            // Same checks and order as OpenForum; url itself is not checked.
            if (!Util.isInternetState(UnityPlayer.currentActivity)) {
                throw new InternetConnectionException(
                        "Please check your internet connection");
            } else if (_gameID == null)
                throw new Exception("Set Game ID");
            else if (_ServiceKey == null)
                throw new Exception("Set Service Key");
            else if (_SecretKey == null)
                throw new Exception("Set Secret Kety");
            else if (_gameUUID == null)
                throw new Exception("Set Game Unique User ID");
            else if (_gameNickname == null)
                throw new Exception("Set Game Nickname");
            else if (_accessToken == null)
                throw new Exception("Set Access Token");

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                private String _gameID;
                private String _serviceKey;
                private String _secretKey;
                private String _gameUUID;
                private String _gameNickname;
                private int _versionCode;
                private String _token;

                public Runnable init(String token, String gameID,
                                     String serviceKey, String secretKey, String gameUUID,
                                     String gameNickname, int versionCode) {
                    this._token = token;
                    this._gameID = gameID;
                    this._serviceKey = serviceKey;
                    this._secretKey = secretKey;
                    this._gameUUID = gameUUID;
                    this._gameNickname = gameNickname;
                    this._versionCode = versionCode;
                    return this;
                }

                @Override
                public void run() {
                    DorlaViaForum dorlaViaForum = new DorlaViaForum(_token,
                            _gameID, _serviceKey, _secretKey, _gameUUID,
                            _gameNickname, _versionCode);
                    dorlaViaForum.OpenForumView(url);
                }
            }.init(_accessToken, _gameID, _ServiceKey, _SecretKey, _gameUUID,
                    _gameNickname, _versionCode));
        } catch (InternetConnectionException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public static void OpenHelp() {
        try {
            if (!Util.isInternetState(UnityPlayer.currentActivity)) {
                throw new InternetConnectionException(
                        "Please check your internet connection");
            } else if (_gameID == null)
                throw new Exception("Set Game ID");
            else if (_ServiceKey == null)
                throw new Exception("Set Service Key");
            else if (_SecretKey == null)
                throw new Exception("Set Secret Kety");
            else if (_gameUUID == null)
                throw new Exception("Set Game Unique User ID");
            else if (_gameNickname == null)
                throw new Exception("Set Game Nickname");
            else if (_accessToken == null)
                throw new Exception("Set Access Token");

            // Same snapshot pattern as OpenForum, with the help map as an eighth init argument.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                private String _gameID;
                private String _serviceKey;
                private String _secretKey;
                private String _gameUUID;
                private String _gameNickname;
                private int _versionCode;
                private String _token;
                // This initializer is replaced by init with the static map itself, not a copy, so
                // setHelpOptional calls made before run executes still show up, unlike the string
                // fields.
                private HashMap<String, String> _helpOptional = new HashMap<String, String>();

                public Runnable init(String token, String gameID, String serviceKey,
                                     String secretKey, String gameUUID, String gameNickname,
                                     int versionCode, HashMap<String, String> option) {
                    this._token = token;
                    this._gameID = gameID;
                    this._serviceKey = serviceKey;
                    this._secretKey = secretKey;
                    this._gameUUID = gameUUID;
                    this._gameNickname = gameNickname;
                    this._versionCode = versionCode;
                    this._helpOptional = option;
                    return this;
                }

                @Override
                public void run() {
                    DorlaViaForum dorlaViaForum = new DorlaViaForum(_token,
                            _gameID, _serviceKey, _secretKey, _gameUUID,
                            _gameNickname, _versionCode, _helpOptional);
                    dorlaViaForum.OpenHelp();
                }
            }.init(_accessToken, _gameID, _ServiceKey, _SecretKey, _gameUUID,
                    _gameNickname, _versionCode, _helpOptional));
        } catch (InternetConnectionException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * image holds encoded image bytes from Unity; they are decoded and rewritten as a JPEG on
     * external storage before the new-thread page opens.
     */
    public static void OpenScreenshot(final byte[] image) {
        try {
            if (!Util.isInternetState(UnityPlayer.currentActivity)) {
                throw new InternetConnectionException(
                        "Please check your internet connection");
            } else if (_gameID == null)
                throw new Exception("Set Game ID");
            else if (_ServiceKey == null)
                throw new Exception("Set Service Key");
            else if (_SecretKey == null)
                throw new Exception("Set Secret Kety");
            else if (_gameUUID == null)
                throw new Exception("Set Game Unique User ID");
            else if (_gameNickname == null)
                throw new Exception("Set Game Nickname");
            else if (_accessToken == null)
                throw new Exception("Set Access Token");

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                private String _gameID;
                private String _serviceKey;
                private String _secretKey;
                private String _gameUUID;
                private String _gameNickname;
                private int _versionCode;
                private String _token;

                public Runnable init(String token, String gameID,
                                     String serviceKey, String secretKey, String gameUUID,
                                     String gameNickname, int versionCode) {
                    this._token = token;
                    this._gameID = gameID;
                    this._serviceKey = serviceKey;
                    this._secretKey = secretKey;
                    this._gameUUID = gameUUID;
                    this._gameNickname = gameNickname;
                    this._versionCode = versionCode;
                    return this;
                }

                @Override
                public void run() {
                    try {
                        // The same path under the external storage root is used on every call, so
                        // each call overwrites the previous file.
                        File screenShot = new File(Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/pn_screenshot.jpg");

                        // decodeByteArray returns null for bytes it cannot decode.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0,
                                image.length);
                        // Throwing IOException routes an undecodable image to the same
                        // log-and-stop catch as write errors.
                        if (bitmap == null)
                            throw new IOException("Cannot decode the screenshot");
                        OutputStream fOut = new FileOutputStream(screenShot);

                        // Recompresses at JPEG quality 50 on a 0 to 100 scale.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                        fOut.flush();
                        fOut.close();

                        // Runs only after the file has been written; on an I/O failure the
                        // exception is logged and the forum does not open.
                        DorlaViaForum dorlaViaForum = new DorlaViaForum(
                                _token, _gameID, _serviceKey, _secretKey,
                                _gameUUID, _gameNickname, _versionCode);
                        dorlaViaForum.OpenScreenshot();
                    } catch (FileNotFoundException e) {
                        Log.d(TAG, e.getMessage());
                    } catch (IOException e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }.init(_accessToken, _gameID, _ServiceKey, _SecretKey, _gameUUID,
                    _gameNickname, _versionCode));
        } catch (InternetConnectionException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }
}
