/*
 * Shows an ad's landing page in an in-app browser. onCreate fetches the ad content registered
 * under "adcontent_id" and plays an enter animation chosen by the ad's configuration mode. It then
 * inflates the browser layout, wires a custom action bar and loads the "extra_url" extra in a
 * WebView that keeps every link inside itself. Page progress drives the action bar's title,
 * subtitle and progress bar. A CountdownTicker runs only between onResume and onPause and passes
 * each tick to the ad's display data as open-time tracking. finish releases the ad and plays an
 * exit animation that mirrors the entry.
 */
package tv.melsadex.sdk.adContainer.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.util.ViewUtils;

import countdown.CountdownTicker;

import app.util.ResourceUtils;

import adcontent.DisplayAdContentData;

import ad.registry.AdContentRegistry;

import tv.melsadex.sdk.adContent.AdContent;

public class BrowserActivity extends Activity implements CountdownTicker.TickListener {

    /**
     * Looked up in onCreate. It is null only when the registry has no entry, and the activity then
     * finishes before any view is built, which is the case the null checks in finish and onTick
     * cover.
     */
    @Nullable
    private AdContent adContent;
    /**
     * Holds the menu label built by buildOpenInBrowserTitle, not a page address. It must be set
     * before setupActionBar, which titles the open-in-browser item with it.
     */
    private String pageUrl;
    private WebView webView;
    private TextView titleView;
    private TextView subtitleView;
    private ProgressBar progressBar;
    private PopupMenu actionMenu;
    /**
     * Started in onResume and stopped in onPause, so ticks reach onTick only while the activity is
     * in the foreground.
     */
    private CountdownTicker lifecycleTimer;


    /**
     * Asks the package manager which activity would handle a plain http view intent by default. A
     * null result, or one whose activity has no task affinity, counts as no default browser and
     * yields the generic label. Otherwise the result joins the open label, a space and that app's
     * label; for example, label L and app name B give "L B".
     */
    private String buildOpenInBrowserTitle() {
        Intent openI = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo resolveI = getPackageManager().resolveActivity(openI, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveI == null || resolveI.activityInfo.taskAffinity == null) {
            // No default browser set: use the generic label
            return getString(ResourceUtils.getResourceId(this, "string", "melsadex_action_browser_open_nodefault"));
        } else {
            return getString(ResourceUtils.getResourceId(this, "string", "melsadex_action_browser_open")) + " " + resolveI.loadLabel(getPackageManager()).toString();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The page title becomes the clip's label and the given text its content; a toast then
        // confirms the copy.
        android.content.ClipData clip = android.content.ClipData.newPlainText(webView.getTitle(), text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(), getString(ResourceUtils.getResourceId(getApplicationContext(), "string", "melsadex_clipboard_toast")), Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run after setContentView because every view it wires comes from the inflated layout. It
     * also fills titleView, subtitleView and progressBar, which the page-progress callbacks use
     * later.
     */
    @SuppressLint("NewApi")
    private void setupActionBar() {
        // look up the action bar views
        ImageButton refresh = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_ActionBarRefresh"));
        ImageButton back = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_ActionBarBack"));
        ImageButton more = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_ActionBarMore"));
        titleView = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_ActionBarTitle"));
        subtitleView = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_ActionBarSubtitle"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_ActionBarProgress"));

        actionMenu = new PopupMenu(this, more);
        actionMenu.getMenuInflater().inflate(ResourceUtils.getResourceId(this, "menu", "melsadex_browser"), actionMenu.getMenu());
        MenuItem openI = actionMenu.getMenu().findItem(ResourceUtils.getResourceId(this, "id", "action_browser_open"));
        actionMenu.getMenu().findItem(ResourceUtils.getResourceId(this, "id", "action_copy"));
        if (pageUrl == null) {
            openI.setTitle(getString(ResourceUtils.getResourceId(this, "string", "melsadex_action_browser_open_nodefault")));
        } else {
            openI.setTitle(pageUrl);
        }
        actionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Item ids are resolved by resource name at click time and compared with the
                // clicked item's id.
                if (itemId == ResourceUtils.getResourceId(BrowserActivity.this, "id", "action_browser_open")) {
                    //open in external browser
                    if (webView == null || webView.getUrl() == null || !Patterns.WEB_URL.matcher(webView.getUrl()).matches()) {
                        Toast.makeText(getApplicationContext(),
                                getString(ResourceUtils.getResourceId(BrowserActivity.this, "string", "melsadex_toast_openurl_malformated")),
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    Intent openI = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                    startActivity(openI);
                    return true;
                } else if (itemId == ResourceUtils.getResourceId(BrowserActivity.this, "id", "action_copy")) {
                    // Copies the address the WebView is on now, which can differ from the starting
                    // extra once links have been followed.
                    copyToClipboard(webView.getUrl());
                }
                // Every item click is reported as handled, including ids that match neither item.
                return true;
            }
        });


        // wire up buttons
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes the action bar back button through the same handling as the system back
                // key.
                onBackPressed();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                actionMenu.show();
            }
        });

        // A backgroundColor of -1 keeps the layout's own bar color. Since -1 is also the int for
        // opaque white, 0xFFFFFFFF, that color leaves the bar unchanged too.
        if (adContent != null && adContent.getConfiguration().backgroundColor != -1) {
            ColorDrawable cd = new ColorDrawable(adContent.getConfiguration().backgroundColor);
            ViewUtils.setBackground(findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_ActionBar")), cd);
        }

        // With the title hidden, the subtitle is stretched to the parent's full height to take the
        // title's space, and the parent is asked to lay out again.
        if (adContent != null && adContent.getConfiguration().titleHidden) {
            LinearLayout.LayoutParams subtitleLayout = (LinearLayout.LayoutParams) subtitleView.getLayoutParams();
            subtitleLayout.height = LinearLayout.LayoutParams.MATCH_PARENT;
            subtitleView.setLayoutParams(subtitleLayout);
            subtitleView.getParent().requestLayout();
        }
    }

    /**
     * progress is on the WebView's 0 to 100 scale: 45 shows the bar at 45, while 100 or more hides
     * it.
     */
    private void updateProgress(int progress) {
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The activity title is set every time. The title view shows the text only when the
     * configuration does not hide the title; otherwise the view is kept gone.
     */
    private void updateTitle(String title) {
        setTitle(title);
        if (adContent != null && adContent.getConfiguration().titleHidden) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
    }

    private void updateSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    /**
     * Runs on every close path, including the early finish in onCreate. The ad is released before
     * the activity finishes. The exit animation must follow super.finish to take effect and
     * mirrors the entry: mode 1 slides out left to right, mode 0 top to bottom, and any other mode
     * fades, as does a null ad.
     */
    @Override
    public void finish() {
        if (adContent != null) {
            adContent.releaseAd();
        }
        super.finish();
        int holdAnimId = ResourceUtils.getResourceId(this, "anim", "hold");
        if (adContent != null && adContent.getConfiguration().mode == 1) {
            overridePendingTransition(holdAnimId, ResourceUtils.getResourceId(this, "anim", "slide_left_to_right"));
        } else if (adContent != null && adContent.getConfiguration().mode == 0) {
            overridePendingTransition(holdAnimId, ResourceUtils.getResourceId(this, "anim", "slide_top_to_bottom"));
        } else {
            overridePendingTransition(holdAnimId, ResourceUtils.getResourceId(this, "anim", "fade_out"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent startingIntent = getIntent();

        // Created before the registry lookup, so onPause and onResume find a timer even on the
        // early-finish path; each tick is delivered to this activity's onTick.
        lifecycleTimer = new CountdownTicker(this, 200L);

        // A missing extra gives 0, which is looked up like any other id.
        int adTag = startingIntent.getIntExtra("adcontent_id", 0);
        adContent = AdContentRegistry.getInstance().getAdContent(adTag);

        if (adContent == null) {
            new NullPointerException("Unable to get AdContent from Registry : null AdContent #" + Integer.toString(adTag)).printStackTrace();
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // The enter animation is set before super.onCreate and mirrors the one finish plays. Mode
        // 1 slides in from the right, mode 0 from the bottom, and any other mode fades in, each
        // with the hold animation for the outgoing screen.
        int holdAnimId = ResourceUtils.getResourceId(this, "anim", "hold");
        if (adContent.getConfiguration().mode == 1) {
            overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "slide_right_to_left"), holdAnimId);
        } else if (adContent.getConfiguration().mode == 0) {
            overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "slide_bottom_to_top"), holdAnimId);
        } else {
            overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "fade_in"), holdAnimId);
        }

        super.onCreate(savedInstanceState);

        // Must precede setupActionBar, which reads pageUrl when titling the menu item.
        pageUrl = buildOpenInBrowserTitle();

        setContentView(ResourceUtils.getResourceId(this, "layout", "melsadex_activity_browser"));

        setupActionBar();

        webView = (WebView) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_BrowserWebView"));

        // Cookies and JavaScript are switched on for the landing page.
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);

        webView.loadUrl(getIntent().getStringExtra("extra_url"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Loading the url in the same view and returning true keeps every followed link inside
            // this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // the progress is passed on unscaled, as 0 to 100
                updateSubtitle(view.getUrl());
                // Below 100, the bar shows the value and the title reads the loading label; at
                // 100, the title switches to the page's own title. The subtitle tracks the current
                // address on every change.
                if (newProgress < 100) {
                    updateProgress(newProgress);
                    updateTitle(getString(ResourceUtils.getResourceId(BrowserActivity.this, "string", "melsadex_loading")));
                } else {
                    updateTitle(view.getTitle());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the timer here and restarting it in onResume counts open time only while the
        // page is visible.
        if (lifecycleTimer != null) {
            lifecycleTimer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleTimer != null) {
            lifecycleTimer.start();
        }
    }

    @Override
    public void onTick(int time) {
        // Only display ad data tracks open time; each tick passes its time value and this activity
        // to trackOpen.
        if (adContent != null && adContent.getAdData() != null && adContent.getAdData() instanceof DisplayAdContentData) {
            ((DisplayAdContentData) adContent.getAdData()).trackOpen(this, time);
        }
    }

}
