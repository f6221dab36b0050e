/*
 * Shows the forum home page in a WebView and serves banner ads around it. The page URL is the API
 * host followed by the forum default path. A JavaScript bridge registered as "jvMobileTargeting"
 * passes page targeting back, and the fragment then posts banner load requests for the top
 * container and, if present, the footer container, but only when PremiumManager says ads should
 * show. onCreateView binds those containers, sizes a bottom spacer and records the screen visit,
 * and onDestroy releases the containers. Link taps are intercepted so the page itself stays put.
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

import com.google.android.gms.ads.AdSize;
import com.quabezo.R;
import com.quabezo.models.events.ad.BannerLoadEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.ForumActivity;
import com.quabezo.ui.fragment.common.WebViewFragment;
import com.quabezo.ui.widget.ads.FooterBannerContainer;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.core.ads.views.EasyBannerContainer;
import com.gardenor.util.screen.ScreenUtil;

import app.support.BatchTracker;
import app.support.NetworkUtil2;
import app.support.ForumBanner;
import app.support.InterceptingWebViewClient;
import app.support.TargetingCallback;
import app.support.TargetingJsBridge;
import com.gardenor.util.view.ViewUtil;

import java.util.Map;

import app.data2.ApiFactory;
import org.greenrobot.eventbus.EventBus;

public class HomeForumFragment extends WebViewFragment
{
    /**
     * Both containers come from the layout in onCreateView and may be null if the layout lacks the
     * id; they are destroyed there before rebinding and again in onDestroy.
     */
    private EasyBannerContainer bannerContainer;
    private FooterBannerContainer footerBannerContainer;

    /**
     * Reports the same visit to three trackers; the Connected parameter is "Yes" or "No" from the
     * network state at call time, and the method runs on every onCreateView, so a recreated view
     * is tracked again.
     */
    private void trackScreen()
    {
        new TagEvent(Screen.FORUMS).addParam("Connected", NetworkUtil2.isNetworkConnected(requireContext()) ? "Yes" : "No").post();
        TagManager.ga().screen("Forums").tag();
        BatchTracker.INSTANCE.trackPageVisit("Forums");
    }

    @Override
    protected void configureWebView(WebView webView)
    {
        super.configureWebView(webView);

        // The callback runs when the page script calls the bridge; it uses requireContext, which
        // throws if the fragment is no longer attached at that moment.
        TargetingJsBridge targetingJsBridge = new TargetingJsBridge(requireContext(), new TargetingCallback() {
            @Override
            public void onTargetingReceived(ForumBanner forumBanner, Map<String, ?> targeting) {
                if (PremiumManager.getInstance(requireContext()).shouldShowAds()) {
                    // Both requests share the forum home ad unit and the page's targeting map;
                    // only the position string differs, and the footer one is limited to the
                    // standard BANNER size.
                    EventBus.getDefault().post(new BannerLoadEvent(bannerContainer, R.string.forum_home_banner, R.string.position_top_banner, getClass().getSimpleName(), targeting));

                    if (footerBannerContainer != null) {
                        EventBus.getDefault().post(new BannerLoadEvent(footerBannerContainer, R.string.forum_home_banner, R.string.position_footer, getClass().getSimpleName(), targeting, new AdSize[]{AdSize.BANNER}));
                    }
                }
            }
        });
        // Page scripts reach the bridge through this exact name, so changing it breaks the
        // targeting callback.
        webView.addJavascriptInterface(targetingJsBridge, "jvMobileTargeting");
    }

    @Override
    @SuppressLint("PrivateResource")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state)
    {
        View root = super.onCreateView(inflater, container, state);

        if (root != null) {
            // A fragment instance can outlive its view, so ads held by the previous view's
            // containers are released before the new view's containers replace them.
            if (bannerContainer != null)
                bannerContainer.onDestroy();
            if (footerBannerContainer != null)
                footerBannerContainer.onDestroy();
            bannerContainer = root.findViewById(R.id.banner_container);
            footerBannerContainer = root.findViewById(R.id.banner_container2);

            // The spacer height is the sum of whatever bars the activity has: with both a toolbar
            // and a bottom navigation it is toolbar height plus the bottom navigation height, with
            // neither it is 0.
            View padding = root.findViewById(R.id.bottom_padding);
            if (padding != null) {
                int height = 0;
                // These bars are looked up in the activity, not in this fragment's root view.
                if (requireActivity().findViewById(R.id.toolbar) != null)
                    height += ScreenUtil.getToolbarHeight(requireContext());
                if (requireActivity().findViewById(R.id.bottom_nav) != null)
                    height += getResources().getDimensionPixelOffset(R.dimen.design_bottom_navigation_height);
                ViewUtil.setHeight(padding, height);
            }
        }

        // Tracking runs even when the base class returns no view.
        trackScreen();

        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Containers are released again here because onDestroyView is not overridden.
        if (bannerContainer != null)
            bannerContainer.onDestroy();
        if (footerBannerContainer != null)
            footerBannerContainer.onDestroy();
    }

    @Override
    protected String getUrl()
    {
        // Plain concatenation, so the path string must start where the host ends (for example with
        // a slash if the host has none).
        return ApiFactory.getApiHost() + getString(R.string.forum_default_url);
    }

    @Override
    protected WebViewClient createWebViewClient()
    {
        return new InterceptingWebViewClient()
        {
            @Override
            public boolean handleUrl(WebView view, Uri uri)
            {
                // Links on this host or its subdomains, or on the API host that serves this page,
                // open in ForumActivity. Every URL returns true, so the WebView itself never
                // navigates away from the home page.
                if (uri != null && ForumActivity.isSiteHost(uri.getHost()))
                    startActivity(ForumActivity.createUrlIntent(getContext(), uri.toString()));
                // Returning true even for other hosts means those links are swallowed without
                // opening anything.
                return true;
            }
        };
    }

    @Override
    protected int getLayoutId()
    {
        // The layout is expected to hold banner_container, banner_container2 and bottom_padding;
        // any of them may be absent, given the null checks above.
        return R.layout.fragment_home_forum;
    }
}
