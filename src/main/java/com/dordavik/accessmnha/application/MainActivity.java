/*
 * Launcher screen that loads the web app in a WebView and posts an empty form to the version-check
 * URL, handing the reply to callbackGetMobAppVersion. The WebView's client intercepts page
 * navigations to the back-press host and passes their close and message query values to
 * setBackPressedClose, so the page controls what Back does.
 */
package com.dordavik.accessmnha.application;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordavik.accessmnha.R;
import com.dordavik.accessmnha.util.CommonUtil;

import okhttp3.FormBody;

/**
 * The launcher: shows the web app and posts the version check. The page sets what Back does by
 * opening a URL whose host is AssistApplication.SCHEME_HOST_BACK_PRESSED_CLOSE.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Keeps the platform's user agent and appends AssistApplication.USER_AGENT after a space.
        settings.setUserAgentString(settings.getUserAgentString() + " " + AssistApplication.USER_AGENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Any other host returns false so the WebView loads the URL itself.
                if(!AssistApplication.SCHEME_HOST_BACK_PRESSED_CLOSE.equals(uri.getHost()))
                    return false;
                setBackPressedClose(uri.getQueryParameter("close"), uri.getQueryParameter("message"));
                return true;
            }
        });
        webView.loadUrl(getString(R.string.app_web_url));

        CommonUtil.post(getString(R.string.api_get_mob_app_version), new FormBody.Builder().build(), callbackGetMobAppVersion);
    }
}
