/*
 * Runs an OAuth implicit-grant login inside a WebView and returns the access token to the calling
 * activity through its result Intent. onCreate builds the authorize URL from the app's client id
 * string resource and a fixed callback URL, then loads it. AuthWebViewClient watches each
 * navigation: a URL starting with the callback URL ends the activity with RESULT_OK and the token,
 * or with RESULT_CANCELED, and any other URL loads normally. After each page finishes, the WebView
 * is shown and the progress bar is hidden.
 */
package com.caltefen.photoeditor.ui.social.instagramAPI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.caltefen.photoeditor.R;

public class InstaLoginDialogActivity extends Activity {
    /**
     * Extra key under which the token is put in the result Intent; the caller reads it with this
     * key after RESULT_OK.
     */
    public static final String INSTA_TOKEN_KEY = "instatoken";
    /**
     * The first %s takes the client id and the second takes the redirect URI; response_type=token
     * makes the server put the token in the redirect URL's fragment.
     */
    private static final String INSTA_AUTHURL = "https://api.sharing_instagram_24dp.com/oauth/authorize/?client_id=%s&redirect_uri=%s&response_type=token&scope=basic";

    /**
     * Sent as redirect_uri and also used as the prefix that shouldOverrideUrlLoading matches, so
     * the callback page itself is never loaded.
     */
    private static final String INSTA_CALLBACK_URL = "http://photoapp.example/instauth";
    private WebView webView;
    private boolean isShowing = false;
    private String callbackUrl;
    private ProgressBar mLoadingProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_login_dialog);

        webView = findViewById(R.id.insta_login_webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The client is installed before loadUrl so that the redirect to the callback URL is
        // intercepted.
        webView.setWebViewClient(new InstaLoginDialogActivity.AuthWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        //Для устройств с Android ниже 4.3 выключаем сохранение пароля
        if (Build.VERSION.SDK_INT < 18) {
            webView.getSettings().setSavePassword(false);
        }
        String authURL = String.format(INSTA_AUTHURL, getString(R.string.instagram_id), INSTA_CALLBACK_URL);
        webView.loadUrl(authURL);

        //Для устройств с Android ниже 5.0 очищаем cookies
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(InstaLoginDialogActivity.this);
            CookieManager.getInstance().removeAllCookie();
        }

        mLoadingProgress = findViewById(R.id.insta_loading_progress);
    }

    private class AuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            if (url.startsWith(INSTA_CALLBACK_URL)) {
                // Example: "…/instauth#access_token=abc123" splits on "=" into
                // ["…/instauth#access_token", "abc123"], and urls[1] is "abc123".
                String urls[] = url.split("=");
                Intent resultIntent = new Intent();
                if (url.contains("#access_token=")) {
                    resultIntent.putExtra(INSTA_TOKEN_KEY, urls[1]);
                    setResult(RESULT_OK, resultIntent);
                } else {
                    // A callback URL without a token fragment, such as an error redirect, reports
                    // cancellation to the caller.
                    setResult(RESULT_CANCELED);
                }
                finish();
            } else {
                // Returning false lets the WebView load the URL itself, which keeps the login
                // pages working.
                result = false;
            }

            return result;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs for every finished page; repeating the visibility changes has no further
            // effect.
            webView.setVisibility(View.VISIBLE);
            mLoadingProgress.setVisibility(View.GONE);

        }

    }

    public interface AuthDialogListener {
        public void onComplete(String accessToken);

        public void onError(String error);
    }
}
