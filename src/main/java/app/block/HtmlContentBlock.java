/*
 * Renders an item's HTML body in one or more WebViews stacked in a container, optionally cutting
 * it inside long paragraphs so that ad banner containers sit between the pieces. bindItem first
 * tears down the previous web views and banners, then either appendWithAds or loadContent wraps
 * each piece in a full document with config CSS and script and adds one WebView per piece. Banner
 * containers are added empty while binding and are requested in onPause, using the item's
 * targeting map and a slot picked from each banner's index. A nested WebView client serves stored
 * images in mode 2 and routes taps to a slideshow, the link listener or the navigator. Lifecycle
 * callbacks pause, resume and destroy the web views and banners.
 */
package app.block;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.news.News;
import com.quabezo.models.interfaces.IHtmlContent;
import com.quabezo.models.premium.IOffline;
import com.quabezo.ui.activity.SlideshowActivity;
import com.quabezo.ui.fragment.common.WebViewFragment;
import com.quabezo.ui.widget.ads.BannerContainer;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs;
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs;
import com.gardenor.core.ads.interfaces.EasyBannerListener;
import com.gardenor.core.ads.mediation.models.EasyMediationArgs;
import com.gardenor.core.ads.views.EasyBannerContainer;
import com.gardenor.util.io.IOUtil;

import ads.AdManager;
import app.support.HashUtils;
import app.support.InterceptingWebViewClient;
import deeplink.Navigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlContentBlock extends BaseBlock<IHtmlContent> {

    /**
     * Group 4 starts right after the first sentence-ending period (one not followed by '<') in a
     * paragraph, and the match needs 350 more characters after its closing tag, so short tails are
     * never cut. Without DOTALL, '.' skips line breaks, so everything must sit on one line.
     * Example: "<p>Hello world. More</p>" plus 350 characters gives start(4) = 15, so the first
     * piece is "<p>Hello world." and the next starts at " More</p>".
     */
    private static final Pattern PARAGRAPH_SPLIT_PATTERN = Pattern.compile("(<p>|<\\/strong>)\\.?([^<]+?)(\\.(?!<))(.+?)(<\\/p>).{350}");

    /**
     * Turns same-page anchor links into spans, e.g. <a href="#x">Go</a> becomes <span
     * href="#x">Go</span>, so they are no longer links.
     */
    private static final Pattern INLINE_LINK_PATTERN = Pattern.compile("<a(?<in> href=\"#.+?\">.+?<\\/)a>");
    /**
     * Consulted in handleUrl after image links; when null, taps go straight to the navigator.
     */
    private LinkListener linkListener;

    /**
     * Set in createContentView; web views and banner containers are added to it in the order they
     * are created, so pieces and banners interleave.
     */
    private ViewGroup contentContainer;

    /**
     * Kept in content order; onPause uses each container's index to choose its ad slot.
     */
    private List<EasyBannerContainer> bannerContainers = new ArrayList<>();
    private List<WebView> webViews = new ArrayList<>();

    /**
     * Assigned in createContentView; the web view client uses it to map a file extension to a MIME
     * type.
     */
    private MimeTypeMap mimeTypeMap;
    /**
     * Rebuilt on each bind from the files directory and the item id; read when intercepting image
     * requests.
     */
    private File offlineImageDir;

    /**
     * Replaced on every bind; stays empty for items that are not JVBean.
     */
    private Map<String, Object> targetingMap = Collections.emptyMap();

    /**
     * Ad unit string resource; zero, the default, turns off both the content split and banner
     * loading.
     */
    @StringRes
    private int positionRes;
    /**
     * Added in front of content that lacks it, so every document has this wrapper div.
     */
    private String bodyOpenTag = "<div class=\"dalremex-body\">";
    /**
     * Counts the banners of the current bind; bindItem resets it, so the five-banner cap applies
     * per bind.
     */
    private int bannerCount = 0;
    private String assetVersion;
    /**
     * Cleared after the first loadContent and never set back, so only the first piece this
     * instance renders can skip the extra closing div for News items.
     */
    private boolean firstRender = true;

    /**
     * Uses "master" as the asset version when looking up config CSS and script.
     */
    public HtmlContentBlock() {
        this("master");
    }

    public HtmlContentBlock(String assetVersion){
        this.assetVersion = assetVersion;
    }

    @Override
    public boolean isLargeMode(int mode) {
        return mode >= 2;
    }

    // Splits the HTML into several web views with a banner inserted between them.
    private boolean appendWithAds(String html) {
        // Returning false makes bindItem load the whole HTML in a single web view.
        if (positionRes == 0) {
            return false;
        }

        // When ads should not be shown, the method also returns false and nothing has been loaded
        // yet.
        if (PremiumManager.getInstance(activity).shouldShowAds()) {
            
            Log.d("ajoutpubs", "appendcontentwithads !");
            Matcher m = PARAGRAPH_SPLIT_PATTERN.matcher(html);
            int startIndex = 0;
            int cutoffIndex;
            BannerContainer bannerContainer;
            // At most five banners per bind.
            while (m.find() && bannerCount < 5) {
                // Each piece ends at the cut after a sentence period; the next piece starts there.
                cutoffIndex = m.start(4);

                // Pieces after the first begin inside a paragraph, so a <p> is put back in front
                // of them.
                if (bannerCount > 0){
                    String tempContent = "<p> "+html.substring(startIndex, cutoffIndex);
                    loadContent(tempContent);
                }else {
                    loadContent(html.substring(startIndex, cutoffIndex));
                }

                Log.d("ajoutpubs", "------------------------------");
                Log.d("ajoutpubs", item.getLinkUrl());
                Log.d("ajoutpubs", "split index " + cutoffIndex + " count " + html.length());
                Log.d("ajoutpubs", "split from " + startIndex + " to " + cutoffIndex);
                Log.d("ajoutpubs", "substring " + html.substring(Math.max(0, cutoffIndex - 20), cutoffIndex));

                // The container starts empty; its ad is requested later in onPause.
                bannerContainer = new BannerContainer(activity);
                bannerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentContainer.addView(bannerContainer);
                bannerCount++;
                bannerContainers.add(bannerContainer);

                // This second find passes over one match, so banners go at every other matching
                // paragraph.
                m.find();
                startIndex = cutoffIndex;
            }

            // The tail after the last cut is always loaded; it gets a leading <p> only if a cut
            // happened, and with no match the whole HTML becomes one piece.
            loadContent((startIndex != 0 ? "<p>" : "") + html.substring(startIndex));

            // True whenever the content was loaded here, with or without banners.
            return true;
        }

        return false;
    }

    private void loadContent(String html){

        StringBuilder templateBuilder = new StringBuilder("<!doctype html><html>")
                .append("<head>")
                .append("<meta charset=\"UTF-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");

        // Null or empty config CSS is skipped, but the style element is still written.
        final String css = Config.getAssetContent("css", assetVersion);
        templateBuilder.append("<style type=\"text/css\">");
        if (!TextUtils.isEmpty(css)) {
            templateBuilder.append(css);
        }
        // In mode 2 the bundled offline CSS comes after the config CSS in the same style element,
        // so its rules win when specificity is equal.
        if (mode == 2) {
            templateBuilder.append('\n');
            templateBuilder.append(IOUtil.convertStreamToString(
                    activity.getResources().openRawResource(R.raw.offline_css)));
        }
        templateBuilder.append("</style>");

        // The script element is written only when the config script is non-empty.
        final String js = Config.getAssetContent("js", assetVersion);
        if (!TextUtils.isEmpty(js)) {
            templateBuilder.append("<script type=\"text/javascript\">");
            templateBuilder.append(js);
            templateBuilder.append("</script>");
        }

        templateBuilder.append("</head>");

        Matcher inlineLinkMatcher = INLINE_LINK_PATTERN.matcher(html);
        // The find is only a guard; replaceAll resets the matcher and rewrites every match.
        if (inlineLinkMatcher.find()) {
            html = inlineLinkMatcher.replaceAll("<span${in}span>");
        }
        // Mode 2 skips the body template and opens the wrapper div only when it is absent; the
        // closing div comes from the check below.
        if (mode == 2) {
            templateBuilder.append(html.contains(bodyOpenTag) ? html : (bodyOpenTag + html));
        } else {
            // Other modes pass the wrapped HTML, closing div included, as the format argument of
            // the body template string.
            templateBuilder.append(activity.getString(R.string.webview_body_template, (html.contains(bodyOpenTag) ? html : (bodyOpenTag + html + "</div>"))));
        }
        // Every piece gets one more closing div, except the very first rendered piece when the
        // item is News.
        if(!(item instanceof News) || !firstRender){
            templateBuilder.append("</div>");
        }
        templateBuilder.append("</html>");

        // A new web view is added after anything already in the container, so on-screen order
        // follows call order.
        WebView webView = createWebView();
        webViews.add(webView);
        contentContainer.addView(webView);
        // Relative URLs in the content resolve against the item's link URL.
        webView.loadDataWithBaseURL(item.getLinkUrl(), templateBuilder.toString(), "text/html", "UTF-8", null);
        firstRender = false;
        Log.d("htmltoutcaprev", templateBuilder.toString());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView webView = new WebView(activity);
        // Keeps the system from saving and restoring the view's state, since content is rebuilt on
        // each bind.
        webView.setSaveEnabled(false);

        WebSettings settings = webView.getSettings();
        // Needed for the config script injected into the head.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        webView.setWebViewClient(new BlockWebViewClient());

        // Long clicks are disabled and also consumed by the listener, with no haptic feedback.
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        webView.setOnLongClickListener((v) -> consumeLongClick(v));

        WebViewFragment.applyWebViewTheme(webView);
        return webView;
    }

    private void destroyWebViews() {
        // Each view is detached from its parent before destroy, and the list is emptied
        // afterwards.
        for (WebView webView : webViews) {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
        }
        webViews.clear();
    }

    /**
     * Only calls onDestroy; the containers stay in the list and layout until bindItem removes
     * them.
     */
    private void destroyBanners() {
        for (EasyBannerContainer bannerContainer : bannerContainers) {
            if (bannerContainer != null) {
                bannerContainer.onDestroy();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Banners are destroyed here, while web views wait for onDestroy.
        destroyBanners();
    }

    @Override
    protected void bindItem() {
        if (item instanceof JVBean) {
            targetingMap = ((JVBean) item).getTargetingMap();
        } else {
            targetingMap = Collections.emptyMap();
        }

        // For item id 42 the directory is <filesDir>/offline-images/42.
        File imagesDir = new File(activity.getFilesDir(), "offline-images");
        offlineImageDir = new File(imagesDir, Integer.toString(item.getId()));

        // Old web views and banners are torn down before any new content is loaded.
        destroyWebViews();
        destroyBanners();
        for (EasyBannerContainer bannerContainer : bannerContainers) {
            contentContainer.removeView((View) bannerContainer);
        }
        bannerContainers.clear();
        bannerCount = 0;

        // Empty or null HTML loads nothing and leaves visibility untouched.
        String html = item.getContentHtml();

        if (!TextUtils.isEmpty(html)) {

            if (!appendWithAds(html)) {
                loadContent(html);
            }
            applyVisibility(View.VISIBLE);
        }
    }

    /**
     * The label is the tracking name plus the suffix; custom dimensions are sent only for JVBean
     * items, otherwise null.
     */
    public void trackBounce(String label) {
        TagManager.ga().event(Category.UX, "Bounce")
                .label(getTrackingName() + label)
                .customDimens(item instanceof JVBean ? ((JVBean) item).customDimens() : null)
                .tag();
    }

    /**
     * Returns this so setters can be chained when building the block.
     */
    public HtmlContentBlock setPositionRes(@StringRes int positionRes) {
        this.positionRes = positionRes;
        return this;
    }

    public HtmlContentBlock setLinkListener(LinkListener linkListener) {
        this.linkListener = linkListener;
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     int position) {
        mimeTypeMap = MimeTypeMap.getSingleton();

        View view = inflater.inflate(R.layout.block_webview, container, false);

        contentContainer = view.findViewById(R.id.container);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Skipped when no ad unit is set; the same ad unit is used for every banner, only the slot
        // differs.
        if (bannerContainers != null && positionRes != 0) {
            String adUnit = activity.getString(positionRes);

            for (final EasyBannerContainer bannerContainer : bannerContainers) {
                int bannerSlotRes;
                // Index 0 takes the rectangle slot, 1 and 2 the native slot, 3 and 4 the second
                // native slot, any later one the added slot.
                int i = bannerContainers.indexOf(bannerContainer);
                if (i == 0) {
                    bannerSlotRes = R.string.position_rectangle_atf;
                } else if (i < 3) {
                    bannerSlotRes = R.string.position_native;
                } else if (i < 5){
                    bannerSlotRes = R.string.position_native2;
                } else {
                    bannerSlotRes = R.string.position_native_added;
                }
                // Ad sizes and the adapter both depend on the slot resource.
                List<AdSize> sizes = AdManager.getAdSizes(activity, bannerSlotRes);

                EasyDfpArgs dfpArgs = new EasyDfpBannerArgs(activity,
                        adUnit,
                        new AdManagerAdRequest.Builder(),
                        sizes.toArray(new AdSize[0])
                ).withCriteo().prebidAdapter(AdManager.getPrebidAdapter(activity, bannerSlotRes));

                // String values are added singly and lists as lists; other value types are
                // ignored.
                for (Map.Entry<String, Object> entry : targetingMap.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        dfpArgs.addCustomTargeting(entry.getKey(), (String) value);
                    } else if (value instanceof List) {
                        dfpArgs.addCustomTargeting(entry.getKey(), (List<String>) value);
                    }
                }

                AdManager.addAppVersionTargeting(dfpArgs);
                // The position key carries the slot's string, so each banner is targeted by its
                // place in the article.
                dfpArgs.addCustomTargeting("position", activity.getString(bannerSlotRes));

                if (bannerContainer != null) {
                    // Load outcomes are only logged; only banner events lead to navigation.
                    bannerContainer.loadBanners(new EasyBannerListener() {
                        @Override
                        public void onBannerLoaded(View view) {
                            Log.d("WebViewBlock", "Banner loaded");
                        }

                        @Override
                        public void onBannerError(View view, Throwable t) {
                            Log.w("WebViewBlock", "Banner error", t);
                        }

                        @Override
                        public void onNoBannerToLoad(@Nullable View view) {
                            Log.d("WebViewBlock", "No banner to load");
                        }

                        @Override
                        public void onBannerClicked(View view) {
                            Log.d("WebViewBlock", "Banner clicked");
                        }

                        @Override
                        public void onBannerEvent(@NonNull View view,
                                                  @NonNull String name,
                                                  @NonNull String info) {
                            // Navigates only when the event name and info parse to a deeplink.
                            Uri uri = AdManager.parseDeeplink(name, info);
                            if (uri != null) {
                                Navigator.handleUri(activity, uri, true, trackingName);
                            }
                        }

                    }, new EasyMediationArgs(dfpArgs));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWebViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with onReset, which resumes the same web views.
        for (WebView webView : webViews) {
            webView.onPause();
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        for (WebView webView : webViews) {
            webView.onResume();
        }
    }

    /**
     * Returns true when it handled the link; this block always passes a null anchor.
     */
    public interface LinkListener {
        boolean handleLink(JVBean.BeanInfo beanInfo, String anchor);
    }

    /**
     * In mode 2 serves stored images; for taps opens a slideshow, asks the listener or hands the
     * URI to the navigator.
     */
    private class BlockWebViewClient extends InterceptingWebViewClient {
        BlockWebViewClient() {
        }

        // In offline mode, serves images from the local storage instead of the network.
        @Override
        public WebResourceResponse interceptRequest(WebView view,
                                                    Map<String, String> headers,
                                                    Uri uri) {
            // Only http and https requests are considered, only in mode 2, and only for
            // JVContentBean items.
            if (uri != null
                    && (uri.getScheme() != null && uri.getScheme().startsWith("http"))
                    && mode == 2 && item instanceof JVContentBean) {
                JVContentBean contentBean = (JVContentBean) item;

                File imageFile = null;
                if (contentBean.getImageUrls() != null) {
                    // The first image URL whose last path segment equals the request's wins; its
                    // path is used as a local file path.
                    imageFile = Iterables.tryFind(contentBean.getImageUrls(), new Predicate<String>() {
                        @Override
                        public boolean apply(String link) {
                            return link != null && TextUtils.equals(
                                    Uri.parse(link).getLastPathSegment(),
                                    uri.getLastPathSegment());
                        }
                    }).transform(new Function<String, File>() {
                        @Override
                        public File apply(String link) {
                            return new File(Uri.parse(link).getPath());
                        }
                    }).orNull();
                }

                // Otherwise the file is looked up under the item's offline directory, named by the
                // hex digest of the full request URL.
                if (imageFile == null) {
                    if (offlineImageDir != null && offlineImageDir.exists()) {
                        String fileName = HashUtils.digestHex(uri.toString());
                        imageFile = new File(offlineImageDir, fileName);
                    }
                }

                // A missing or unreadable file falls through to the default handling below.
                if (imageFile != null && imageFile.exists() && imageFile.canRead()) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    String contentType = mimeTypeMap.getMimeTypeFromExtension(extension);

                    try {
                        // The MIME type comes from the URL's extension and may be null; encoding
                        // is left unset.
                        return new WebResourceResponse(contentType, null, new FileInputStream(imageFile));
                    } catch (FileNotFoundException e) {
                        Log.w("WebViewBlock", "Image file not found", e);
                    }
                }
            }

            return super.interceptRequest(view, headers, uri);
        }


        @Override
        public boolean handleUrl(WebView view, final Uri uri) {
            // Taps on one of the item's image URLs open a slideshow starting at that image.
            if (item instanceof JVContentBean) {
                JVContentBean contentBean = (JVContentBean) item;
                List<String> links = contentBean.getImageUrls();
                if (links != null) {
                    int index = Iterables.indexOf(links, new Predicate<String>() {
                        @Override
                        public boolean apply(String link) {
                            // IOffline items match by last path segment only; others need the
                            // whole URI to be equal.
                            if (item instanceof IOffline) {
                                return TextUtils.equals(Uri.parse(link).getLastPathSegment(),
                                        uri.getLastPathSegment());
                            } else {
                                return Uri.parse(link).equals(uri);
                            }
                        }
                    });

                    if (index >= 0) {
                        int itemId = item.getId();
                        activity.startActivity(SlideshowActivity.start(activity, itemId, links, index));
                        trackBounce("_Link");
                        return true;
                    }
                }
            }

            // The listener gets a chance only when the URI maps to bean info.
            if (linkListener != null) {
                JVBean.BeanInfo beanInfo = Navigator.beanInfoFromUri(uri);
                if (beanInfo != null && linkListener.handleLink(beanInfo, null)) {
                    trackBounce("_Link");
                    return true;
                }
            }

            // inApp is true only for the three listed content types of JVBean items.
            boolean inApp = false;
            if (item instanceof JVBean) {
                int contentType = ((JVBean) item).getType();
                inApp = contentType == 77
                        || contentType == 63
                        || contentType == 76;
            }

            Navigator.handleUri(activity, uri, inApp, getTrackingName());

            // Links with the quabezo scheme are tracked as in-app; anything else is tracked as
            // leaving the app.
            if ("quabezo".equals(uri.getScheme())) {
                trackBounce("_Link");
            } else {
                trackBounce("_Link_Outofapp");
            }

            // Every path through this method returns true once it has acted on the tap.
            return true;
        }
    }

    /**
     * Returning true consumes the long click so no context menu or selection starts.
     */
    private static boolean consumeLongClick(View v) {
        return true;
    }
}
