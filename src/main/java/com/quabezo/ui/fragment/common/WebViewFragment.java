/*
 * Hosts a WebView that a subclass can tune by overriding the layout, URL and client hooks.
 * onCreateView configures the view before loading anything, then either restores the saved history
 * or loads getUrl. The WebView's state is saved with the fragment, paused and resumed with it, and
 * destroyed along with the fragment's view.
 */
package com.quabezo.ui.fragment.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.ui.fragment.AbstractFragment;

/**
 * A web page in a WebView (R.id.webview in getLayoutId), loaded from getUrl, by default the "url"
 * argument. Back goes through the page history first.
 */
public class WebViewFragment extends AbstractFragment {
    /**
     * Set in onCreateView and null again after onDestroyView; the lifecycle methods check for null
     * because they can run while the fragment has no view.
     */
    protected WebView webView;

    public static Bundle createArguments(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        return args;
    }

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(createArguments(url));
        return fragment;
    }

    /**
     * The app's web views draw on the app's background colour, not white, while the page loads.
     */
    public static void applyWebViewTheme(WebView webView) {
        webView.setBackgroundColor(ContextCompat.getColor(webView.getContext(), R.color.webview_background));
    }

    /**
     * An overriding layout must hold a WebView with id webview, since onCreateView configures it
     * without a null check.
     */
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    /**
     * Null without arguments or without a "url" entry, in which case nothing is loaded.
     */
    protected String getUrl() {
        return getArguments() == null ? null : getArguments().getString("url");
    }

    /**
     * A plain WebViewClient keeps followed links loading inside this WebView.
     */
    protected WebViewClient createWebViewClient() {
        return new WebViewClient();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(createWebViewClient());
        applyWebViewTheme(webView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        webView = root.findViewById(R.id.webview);
        configureWebView(webView);
        // restoreState returns null when the bundle holds no WebView history. The URL is therefore
        // loaded on first creation and whenever restoring yields nothing.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            String url = getUrl();
            if (url != null) {
                webView.loadUrl(url);
            }
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Writes the history that restoreState reads back in onCreateView.
            webView.saveState(outState);
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The subclass's client is swapped for a plain one before destroy, so callbacks that
            // arrive during teardown do not reach it.
            webView.setWebViewClient(new WebViewClient());
            webView.destroy();
            // Cleared so that saveState, onPause and onResume skip the destroyed view.
            webView = null;
        }
        super.onDestroyView();
    }
}
