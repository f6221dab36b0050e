/*
 * Full-screen video player made of a single WebView that loads the embed page for the "videoId"
 * extra with autoplay. JavaScript and playback without a user gesture are enabled so the player
 * can start on its own.
 */
package com.quabezo.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the YouTube video of the "videoId" extra full screen, in YouTube's embedded web player.
 */
public class YoutubeActivity extends Activity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("videoId") + "?autoplay=1");
    }

    @Override
    protected void onPause() {
        // Pausing the WebView stops its extra processing while the activity is hidden.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroyed with the activity, since a destroyed WebView must not be used again.
        webView.destroy();
        super.onDestroy();
    }
}
