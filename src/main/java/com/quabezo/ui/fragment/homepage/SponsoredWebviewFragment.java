/*
 * Shows a sponsored page in a WebView, using its own layout and the URL passed to newInstance.
 * After the parent builds the view, a bottom padding view is sized to the combined height of
 * whichever of the activity's toolbar and bottom navigation exist. Every URL the page navigates to
 * is intercepted: app deep links start an in-app activity, other URLs go to the navigator, and the
 * WebView never loads them itself.
 */
package com.quabezo.ui.fragment.homepage;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.ui.fragment.common.WebViewFragment;
import com.gardenor.util.screen.ScreenUtil;
import com.gardenor.util.view.ViewUtil;

import app.support.InterceptingWebViewClient;
import deeplink.Navigator;

public class SponsoredWebviewFragment extends WebViewFragment {
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sponsored_webview;
	}
	
	@Override
	@SuppressLint("PrivateResource")
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		// Padding is adjusted only when the parent returns a view that contains bottom_padding;
		// otherwise the view is returned unchanged.
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		
		if (view != null) {
			final View bottomPadding = view.findViewById(R.id.bottom_padding);
			
			if (bottomPadding != null) {
				// keep the content clear of the toolbar and the bottom navigation
				int height = 0;
				
				// Requires an attached fragment, since getActivity() is dereferenced. Height
				// counts only the bars that are present, so with a toolbar alone it equals the
				// toolbar height, and with neither bar it stays 0.
				if (getActivity().findViewById(R.id.toolbar) != null) {
					height += ScreenUtil.getToolbarHeight(getContext());
				}
				
				if (getActivity().findViewById(R.id.bottom_nav) != null) {
					// This dimension comes from the Material Components library's private
					// resources, which is why onCreateView suppresses the PrivateResource lint
					// warning.
					height += getResources().getDimensionPixelOffset(R.dimen.design_bottom_navigation_height);
				}
				
				ViewUtil.setHeight(bottomPadding, height);
			}
		}
		
		return view;
	}
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new InterceptingWebViewClient() {
			@Override
			public boolean handleUrl(WebView view, Uri url) {
				// Deep links open an in-app screen, anything else goes through handleUri; returning
				// true stops the WebView loading the URL itself.
				if (Navigator.isQuabezoUri(url)) {
					startActivity(Navigator.buildIntentFromUriSafe(getContext(),
							url));
				} else {
					Navigator.handleUri(getActivity(), url, true,
							null);
				}
				
				return true;
			}
		};
	}
	
	public static SponsoredWebviewFragment newInstance(String url) {
		SponsoredWebviewFragment fragment = new SponsoredWebviewFragment();
		// Only the URL is passed, stored by WebViewFragment.createArguments.
		fragment.setArguments(WebViewFragment.createArguments(url));
		
		return fragment;
	}
}
