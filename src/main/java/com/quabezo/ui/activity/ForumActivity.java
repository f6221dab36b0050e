/*
 * Shows the forum website inside a WebView. It picks the first page from the intent extras and
 * loads it with a signature header and, when a session exists, the session cookie. The WebView
 * client sorts the links the page opens three ways: app deep links go to the navigator,
 * forum-domain pages stay in the view and count as screen views, and other links leave through the
 * navigator. A JavaScript bridge requests the top and footer banners. The loggedIn flag survives
 * recreation and, when the session changes, drives cookie flushing, a page reload and the
 * visibility of the login menu entry.
 */
package com.quabezo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.common.collect.ImmutableMap;
import com.quabezo.R;
import com.quabezo.api.utils.SigningInterceptor;
import com.quabezo.models.events.ad.BannerLoadEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.WebViewFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.core.ads.views.EasyBannerContainer;

import events.UserChangedEvent;

import base.BaseLayoutActivity;
import app.data2.ApiFactory;
import app.support.BatchTracker;
import app.support.ForumBanner;
import app.support.InterceptingWebViewClient;
import app.support.NetworkUtil2;
import app.support.TargetingJsBridge;
import app.support.WebViewUtil;

import deeplink.Navigator;

import session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Map;

import okhttp3.Cookie;

public class ForumActivity extends BaseLayoutActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so the null checks elsewhere cover calls that
     * arrive after destruction.
     */
    private WebView webView;
    private EasyBannerContainer topBanner;
    private EasyBannerContainer footerBanner;

    /**
     * Last login state this screen acted on. refreshLoginState compares it with the session so
     * work happens only on a change, and it is saved under "logged" so a recreated activity keeps
     * it.
     */
    private boolean loggedIn;

    @NonNull
    private String getDefaultUrl() {
        return getString(R.string.forum_default_url);
    }

    /** The site's own hosts (and the API host): only those get the signature and the session cookie. */
    public static boolean isSiteHost(@Nullable String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.ROOT);
        // Lowercasing makes the suffix test case-insensitive, and the leading dot means
        // "m.gamesite.example" matches while "othergamesite.example" does not. If the API host
        // fails to parse to a host, getHost gives null and equalsIgnoreCase returns false.
        return h.equals("gamesite.example") || h.endsWith(".gamesite.example")
                || h.equalsIgnoreCase(Uri.parse(ApiFactory.getApiHost()).getHost());
    }

    public static Intent createIntent(Context context, int forumId) {
        return createIntent(context, forumId, null);
    }

    public static Intent createIntent(Context context, int forumId, @Nullable Integer topicId) {
        return createIntent(context, forumId, topicId, null);
    }

    /**
     * Only the extras that are given are put, so getStartUrl can tell a topic link from a forum
     * link with hasExtra("topicId"), and a missing page later reads as 1.
     */
    public static Intent createIntent(Context context, int forumId, @Nullable Integer topicId, Integer page) {
        Intent i = new Intent(context, ForumActivity.class)
                .putExtra("forumId", forumId);
        if (topicId != null) {
            i.putExtra("topicId", topicId);
        }
        if (page != null) {
            i.putExtra("page", page);
        }
        return i;
    }

    /**
     * Trimmed here so stray whitespace around a shared link never reaches Uri.parse or loadUrl.
     */
    public static Intent createUrlIntent(Context context, @NonNull String url) {
        return new Intent(context, ForumActivity.class)
                .putExtra("url", url.trim());
    }

    /**
     * Order of precedence: an explicit url extra wins, then a forum id (topic redirect when a
     * topic id is also present, forum redirect otherwise), then the default forum path on the API
     * host. Example: createIntent(ctx, 12, 34) has no page extra, so the topic path is formatted
     * with 12, 34 and 1.
     */
    private String getStartUrl() {
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("url")) {
                return getIntent().getStringExtra("url");
            }
            if (getIntent().hasExtra("forumId")) {
                if (getIntent().hasExtra("topicId")) {
                    return ApiFactory.getApiVersionUrl() + getString(R.string.topic_redirect_path, getIntent().getIntExtra("forumId", 0), getIntent().getIntExtra("topicId", 0), getIntent().getIntExtra("page", 1));
                } else {
                    return ApiFactory.getApiVersionUrl() + getString(R.string.forum_redirect_path, getIntent().getIntExtra("forumId", 0));
                }
            }
        }
        return ApiFactory.getApiHost() + getDefaultUrl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forum;
    }

    /**
     * Callback handed to the JavaScript bridge. It posts one load event per container with the
     * banner resource and the page's targeting parameters, and the footer event is fixed to
     * AdSize.BANNER. Nothing is posted while PremiumManager says ads are hidden.
     */
    private void loadBanners(ForumBanner banner, @NonNull Map<String, ?> objectParameters) {
        if (PremiumManager.getInstance(this).shouldShowAds()) {
            BannerLoadEvent topBannerLoadEvent = new BannerLoadEvent(topBanner, banner.getBannerResId(), R.string.position_top_banner, getClass().getSimpleName(), objectParameters, true);
            EventBus.getDefault().post(topBannerLoadEvent);

            BannerLoadEvent footerBannerLoadEvent = new BannerLoadEvent(footerBanner, banner.getBannerResId(), R.string.position_footer, getClass().getSimpleName(), objectParameters, true, AdSize.BANNER);
            EventBus.getDefault().post(footerBannerLoadEvent);
        }
    }

    /**
     * Acts only when the session state differs from loggedIn. It flushes cookies, reloads so the
     * page sees the new session, and invalidates the menu so onPrepareOptionsMenu shows or hides
     * the login entry.
     */
    private void refreshLoginState() {
        final boolean newLoggedIn = SessionManager.getInstance().getUser().isLoggedIn();
        if (newLoggedIn != loggedIn) {
            WebViewUtil.flushCookies(this);
            loggedIn = newLoggedIn;
            if (webView != null) {
                webView.reload();
            }
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Reports one forum screen view to three trackers, including whether the network is connected
     * at that moment.
     */
    private void trackScreenView() {
        new TagEvent(Screen.FORUMS)
                .addParam("Connected", NetworkUtil2.isNetworkConnected(this) ? "Yes" : "No")
                .post();
        TagManager.ga().screen("Forums").tag();
        BatchTracker.INSTANCE.trackPageVisit("Forums");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        // A successful return from the login modal opened from the menu means the session may have
        // changed.
        if ((requestCode == NotLoggedModalActivity.LOGIN_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            refreshLoginState();
        } else {
            super.onActivityResult(requestCode, resultCode, i);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first, and each step back counts as a new screen view.
        // The activity closes only when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            trackScreenView();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the session. A recreation restores the saved flag, so
        // refreshLoginState still detects a change that happened in between.
        if (savedInstanceState == null) {
            loggedIn = SessionManager.getInstance().getUser().isLoggedIn();
        } else {
            loggedIn = savedInstanceState.getBoolean("logged");
        }

        webView = findViewById(R.id.webview);
        WebViewFragment.applyWebViewTheme(webView);

        webView.setWebViewClient(new InterceptingWebViewClient() {
            @Override
            public boolean handleUrl(WebView wv, Uri uri) {
                // Returning true stops the WebView from loading the link itself; returning false
                // lets it load in place.
                if (Navigator.isQuabezoUri(uri)) {
                    Navigator.openUri(ForumActivity.this, uri, "Forums");
                    return true;
                } else {
                    String host = uri.getHost();
                    // Forum-domain pages stay inside the WebView and count as screen views. This
                    // check does not include the API host that isSiteHost accepts.
                    if (host != null && (host.equalsIgnoreCase("gamesite.example")
                            || host.toLowerCase(java.util.Locale.ROOT).endsWith(".gamesite.example"))) {
                        trackScreenView();
                        return false;
                    } else {
                        // Any other host leaves the WebView through the navigator.
                        Navigator.openUri(ForumActivity.this, uri, "Forums");
                        return true;
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Page scripts reach the bridge as window.jvMobileTargeting and hand back banner data,
        // which arrives in loadBanners.
        webView.addJavascriptInterface(new TargetingJsBridge(this, this::loadBanners), "jvMobileTargeting");

        topBanner = findViewById(R.id.banner_container);
        footerBanner = findViewById(R.id.banner_container2);

        String startUrl = getStartUrl();
        WebViewUtil.flushCookies(this);

        final Uri uri = Uri.parse(startUrl);
        final ImmutableMap.Builder<String, String> additionalHttpHeaders = new ImmutableMap.Builder<>();
        final String query;
        // Encoded with SigningInterceptor so the signature below is computed over the query in the
        // form that class uses.
        query = SigningInterceptor.encodeUriQuery(uri);
        final boolean siteHost = isSiteHost(uri.getHost());
        // Only site hosts get the signature header, so a url extra that points elsewhere does not
        // carry it.
        if (siteHost) {
            additionalHttpHeaders.put("Jvc-Authorization",
                    SigningInterceptor.signatureHeader(
                            SigningInterceptor.currentTimestamp(),
                            "GET", uri.getHost(), uri.getPath(), query));
        }

        // The session cookie is attached only for a site host, only while logged in, and only if
        // its expiry (OkHttp milliseconds since epoch) is still in the future.
        if (siteHost && SessionManager.getInstance().getUser().isLoggedIn()) {
            Cookie sessionCookie = SessionManager.getInstance().getUser().getCookie();
            if ((sessionCookie != null) && (sessionCookie.expiresAt() > System.currentTimeMillis())) {
                additionalHttpHeaders.put("Cookie", sessionCookie.name() + "=" + sessionCookie.value());
            }
        }
        // These extra headers go with this first request only; pages opened afterwards load
        // without them.
        webView.loadUrl(startUrl, additionalHttpHeaders.build());

        trackScreenView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The client is cleared before destroy so no further URL callbacks reach this activity.
        // Nulling the field lets later back presses or login refreshes skip the view.
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        if (topBanner != null) {
            topBanner.onDestroy();
        }
        if (footerBanner != null) {
            footerBanner.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.login_or_register) {
            NotLoggedModalActivity.start(this, R.string.not_logged_forum);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before the activity pauses and resumed after it resumes.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The login entry shows only while loggedIn is false. refreshLoginState invalidates the
        // menu so this runs again after a change.
        menu.findItem(R.id.login_or_register).setVisible(!loggedIn);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("logged", loggedIn);
    }

    @Subscribe
    public final void onUserChanged(final UserChangedEvent e) {
        refreshLoginState();
    }
}
