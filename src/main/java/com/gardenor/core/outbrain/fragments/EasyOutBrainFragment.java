/*
 * Hosts an in-app web page whose address comes from the hosting activity's intent. onCreateView
 * inflates the layout, builds a fresh WebView with getWebView and inserts it into the container.
 * onViewCreated then reads the URL extra and loads it only when its scheme is http or https. The
 * inner chrome client hides the progress bar once loading reports 100, which needs mProgressBar to
 * be set first, as onCreateView does.
 */
package com.gardenor.core.outbrain.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.gardenor.core.R;
import com.gardenor.core.base.fragments.EasyBaseFragment;
import com.gardenor.core.outbrain.activities.EasyOutBrainActivity;

public class EasyOutBrainFragment extends EasyBaseFragment {

    /**
     * Set in onCreateView and hidden for good by OutBrainWebViewClient when progress reaches 100;
     * nothing here shows it again.
     */
    private ProgressBar mProgressBar;
    private WebView mWebView;

    public static EasyOutBrainFragment getInstance() {
        return new EasyOutBrainFragment();
    }

    /**
     * Each call builds a new WebView with JavaScript on and file access off, sized to fill its
     * parent. Its chrome client updates this fragment's progress bar, so it needs a context and a
     * view created through onCreateView.
     */
    public WebView getWebView() {
        WebView webView = new WebView(getContext());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new OutBrainWebViewClient());

        return webView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.easy_outbrain_fragment, container, false);

        mProgressBar = v.findViewById(R.id.progress_bar);
        mWebView = getWebView();

        ViewGroup vg = v.findViewById(R.id.easy_simple_fragment_container);
        // Index 0 makes the web view the first child, so any sibling declared in the layout, such
        // as the progress bar, is drawn over it.
        vg.addView(mWebView, 0);

        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The URL comes from the activity's intent rather than fragment arguments, so the fragment
        // only works inside an activity launched with EASY_URL_KEY.
        String url = getActivity().getIntent().getStringExtra(EasyOutBrainActivity.EASY_URL_KEY);
        if (isWebUrl(url)) {
            mWebView.loadUrl(url);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public class OutBrainWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {

            super.onProgressChanged(view, progress);
            if (progress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

}
