/*
 * Shows a web page inside a modal by hosting a WebViewFragment as a child tagged "inner", so
 * createContentView supplies no view of its own. Once started, it takes the inner fragment's
 * WebView and clears its margins. On back press it uses that WebView to step back through web
 * history.
 */
package com.quabezo.ui.fragment.modal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.ui.fragment.common.WebViewFragment;

import app.ui.pager.OnBackPressedListener;

public class WebviewModalFragment extends AbstractModalFragment
        implements OnBackPressedListener {

    protected WebView webView;

    /**
     * Adds a title key, read by getTitle, to the WebViewFragment arguments for the url.
     */
    public static Bundle createArguments(String title, String url) {
        Bundle args = WebViewFragment.createArguments(url);
        args.putString("title", title);
        return args;
    }

    @Override
    protected String getTitle() {
        if (getArguments().containsKey("title")) {
            return getArguments().getString("title");
        }
        return "";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Handled by inner fragment
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when it used the press to go back a page. False leaves the press to the
        // caller, including before onStart has found the WebView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The lookup is skipped while the inner fragment or its view is absent, leaving webView as
        // it was.
        Fragment innerFragment = getChildFragmentManager().findFragmentByTag("inner");
        if (innerFragment != null && innerFragment.getView() != null) {
            webView = innerFragment.getView().findViewById(R.id.webview);

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    @Override
    protected InnerFragmentInfo createInnerFragmentInfo() {
        return new InnerFragmentInfo(createInnerFragment(), "inner");
    }

    @NonNull
    protected WebViewFragment createInnerFragment() {
        return WebViewFragment.newInstance(getArguments().getString("url"));
    }
}
