/*
 * Opens a forum page from the launching intent's extras. It builds the request headers from those
 * extras and creates a WebView with JavaScript on. It then uses the "mode" extra to add query
 * pairs or a file-chooser client. Last, it shows the WebView and loads the URL with the headers.
 * Every step reads the intent, so the caller must put "url", "mode" and the header extras in
 * before starting this activity.
 */
package com.dorlavia.unity.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the forum page named by the intent's "url" in a WebView, sending the access token and the
 * phone's details as request headers.
 */
public class DorlaViaForumActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // "mode" picks the extra setup below: "help" adds query pairs and "post" adds a file
        // chooser, while any other value leaves the URL and the WebView as they are.
        String mode = intent.getStringExtra("mode");

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("accessToken", intent.getStringExtra("accessToken"));
        headers.put("phoneNetworkCountryISO", intent.getStringExtra("phoneNetworkCountryISO"));
        headers.put("phoneBrand", intent.getStringExtra("phoneBrand"));
        headers.put("phoneModel", intent.getStringExtra("phoneModel"));
        headers.put("phoneVersionRelease", intent.getStringExtra("phoneVersionRelease"));
        // The SDK level arrives as an int extra, so a missing one is sent as the header "0".
        headers.put("phoneVersionSDK", String.valueOf(intent.getIntExtra("phoneVersionSDK", 0)));

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page follows inside this WebView rather than
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());

        switch (mode) {
            case "help": {
                // The values were URL-encoded by setHelpOptional, so they go in as they are.
                ArrayList<String> arrKeys = intent.getStringArrayListExtra("helpOptionalKey");
                for (String key : arrKeys) {
                    // Each key's value is read from the extra of the same name, and '&' joins it
                    // to the query the URL already carries; key "subject" holding
                    // "lost+items+%26+gold" adds "&subject=lost+items+%26+gold".
                    url += "&" + key + "=" + intent.getStringExtra(key);
                }
            }
            break;
            case "post": {
                // The new-thread page's file picker gets the screenshot OpenScreenshot wrote.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onShowFileChooser(WebView view,
                                                     ValueCallback<Uri[]> filePathCallback,
                                                     FileChooserParams fileChooserParams) {
                        // The File is rebuilt on each picker request, so it points at whatever
                        // screenshot is on disk at that moment.
                        File screenShot = new File(Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/pn_screenshot.jpg");
                        // Returning true with this one-element array hands the page that single
                        // file without showing a picker; the view and the chooser params are not
                        // read.
                        filePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(screenShot)});
                        return true;
                    }
                });
            }
            break;
        }

        // The WebView becomes the content view's only child, which is how the tests find it with
        // getChildAt(0).
        setContentView(webView);
        webView.loadUrl(url, headers);
    }
}
