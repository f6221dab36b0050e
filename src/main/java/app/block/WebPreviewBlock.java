/*
 * Renders an item's HTML as a column of WebViews in one container, cutting the markup inside long
 * paragraphs so banner containers and the video player can sit between the parts.
 * createContentView must run first, since it sets the container and MIME map. bindItem tears down
 * earlier WebViews and banners, resets adCount, and calls appendWithAds, which drives appendHtml
 * and movePlayerView. Each appendHtml call adds one WebView after the views already present, so
 * call order is screen order. Banners are requested in onPause, and each WebView's client serves
 * local images in mode 2 and routes link taps.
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
import com.quabezo.models.interfaces.IHtmlContent;
import com.quabezo.models.premium.IOffline;
import com.quabezo.ui.activity.SlideshowActivity;
import com.quabezo.ui.fragment.block.FichePreviewFragment;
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
import com.gardenor.core.player.PlayerFragment;
import com.gardenor.core.player.view.PlayerContainerView;
import com.gardenor.util.io.IOUtil;

import ads.AdManager;
import app.support.HashUtils;
import app.support.InterceptingWebViewClient;
import deeplink.Navigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPreviewBlock extends BaseBlock<IHtmlContent> {
    /**
     * A match starts at <p> or </strong>, takes the shortest tag-free text up to a period not
     * followed by '<', then the rest of the paragraph to </p>, and needs 350 more characters on
     * the same line. Group 4 begins just after that period, so cuts fall mid-paragraph, and
     * paragraphs near the end or before a line break are never cut.
     */
    private static final Pattern PATTERN = Pattern.compile("(<p>|<\\/strong>)\\.?([^<]+?)(\\.(?!<))(.+?)(<\\/p>).{350}");
    /**
     * Both lists hold what earlier binds added, so bindItem and the lifecycle callbacks can
     * destroy, pause or resume it.
     */
    private List<EasyBannerContainer> bannerContainers = new ArrayList<>();
    private List<WebView> webViews = new ArrayList<>();
    private ViewGroup container;
    /**
     * Only its length is checked: ads are placed only when at least one extra position was given.
     */
    private int[] adExtraRes = new int[0];
    private Map<String, Object> targetingMap = Collections.emptyMap();
    private int adPositionRes;
    private MimeTypeMap mimeTypeMap;
    private LinkHandler linkHandler;
    private File offlineImageDir;
    private String assetName;

    /**
     * Counts the parts cut in the current bind; appendWithAds stops cutting at 5 and bindItem
     * resets it.
     */
    private int adCount = 0;
    private boolean initialized = false;
    private String bodyOpenTag = "<div class=\"dalremex-body\">";

    /**
     * Every use dereferences this at once, so the fragment must be alive whenever content is bound
     * or the player moved.
     */
    private WeakReference<FichePreviewFragment> previewFragment;
    public PlayerContainerView playerView;
    public PlayerFragment playerFragment;

    public WebPreviewBlock(PlayerFragment playerFragment, FichePreviewFragment fragment) {
        this("master",playerFragment,fragment);
    }

    public WebPreviewBlock(String assetName,PlayerFragment playerFragment, FichePreviewFragment fragment) {
        this.assetName=assetName;
        this.playerFragment=playerFragment;
        previewFragment=new WeakReference<>(fragment);
    }

    /**
     * Returns true when the content was appended here; on false the caller renders the whole
     * content in a single WebView.
     */
    private boolean appendWithAds(String finalContentHtml) {
        // Used as a character offset into the HTML where the player view is inserted; -1 means
        // there is none.
        int playerDivIndex = previewFragment.get().playerDivIndex;
        boolean areAdsActive = false;
        // Ads need an ad position, at least one extra position, and PremiumManager agreeing that
        // ads should show.
        if(adPositionRes!=0 && adExtraRes.length != 0 && PremiumManager.getInstance(activity).shouldShowAds()) {
            areAdsActive = true;
        }

        String htmlAds;

        // With ads on but no player offset, nothing is appended and bindItem renders the whole
        // content in one WebView, so no banners appear. Without a video id, the fragment first
        // opens its first video or hides the player, and the HTML from getContentHtml2 is cut
        // instead of the argument.
        if(playerDivIndex==-1 && areAdsActive){
            return false;
        }else if (!previewFragment.get().hasVideoId()){
            previewFragment.get().openFirstVideoOrHide();
            htmlAds = previewFragment.get().getContentHtml2();
        }else{
            htmlAds = finalContentHtml;
        }


        Log.d("htmltoutca",htmlAds);

        int previoussplitindex=0;
        Log.d("ajoutpubs","appendcontentwithads !");
        Log.d("ajoutpubs","------------------------------");
        Log.d("ajoutpubs","indexvideo "+ playerDivIndex);
        try {
            Matcher m = PATTERN.matcher(htmlAds);
            // Cuts the content inside matching paragraphs and puts a banner between the parts
            while (m.find()&&adCount < 5) {
                int splitindex = m.start(4);
                // When the player offset lies strictly between the last cut and this one, the part
                // is split around the player instead: text before it, the player view, then text
                // up to the cut. No banner is added and adCount does not change.
                if(previoussplitindex<playerDivIndex && playerDivIndex < splitindex){
                    appendHtml(htmlAds.substring(previoussplitindex,playerDivIndex));
                    movePlayerView();
                    appendHtml(htmlAds.substring(playerDivIndex, splitindex));
                    Log.d("ajoutpubs","INSERT VIDEO RIGHT HERE pr "+previoussplitindex+" sp "+splitindex+" iv "+ playerDivIndex);
                    previoussplitindex = splitindex;
                }else{
                    Log.d("ajoutpubs","--------");
                    Log.d("ajoutpubs","previous splitindex "+previoussplitindex);
                    Log.d("ajoutpubs","current splitindex "+splitindex);
                    Log.d("ajoutpubs","indexvideo "+ playerDivIndex);
                    // After the first cut each part starts inside a paragraph, so "<p> " reopens
                    // one for the new WebView.
                    if (adCount > 0)
                        appendHtml("<p> "+htmlAds.substring(previoussplitindex, splitindex));
                    else
                        appendHtml(htmlAds.substring(previoussplitindex, splitindex));

                    Log.d("ajoutpubs","------------------------------");
                    Log.d("ajoutpubs",item.getLinkUrl());
                    Log.d("ajoutpubs","split index "+splitindex+" count "+htmlAds.length());
                    Log.d("ajoutpubs","split from "+previoussplitindex+" to "+splitindex);
                    Log.d("ajoutpubs","substring "+htmlAds.substring(Math.max(0, splitindex-20),splitindex));

                    // The cut and adCount advance even with ads off, so the content is still split
                    // into several WebViews without banners.
                    if (areAdsActive) {
                        BannerContainer bannerContainer = new BannerContainer(activity);
                        bannerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        container.addView(bannerContainer);
                        bannerContainers.add(bannerContainer);
                    }

                    adCount +=1;
                    previoussplitindex = splitindex;
                    // The following part starts at the next match
                    if (!m.find()) {
                        break;
                    }
                    // This extra match only tests whether the player falls before it; when it
                    // doesn't, the outer find skips past it. Example: player at 1200, matches at
                    // 400, 900, 1500. The first pass appends 0–400 plus a banner and reads 900;
                    // 1200 is not inside 400–900, so the next pass takes 1500 and appends
                    // 400–1200, the player, then 1200–1500.
                    int nextsplitindex = m.start(4);
                    if(splitindex<playerDivIndex && playerDivIndex < nextsplitindex){
                        appendHtml(htmlAds.substring(splitindex,playerDivIndex));
                        movePlayerView();
                        appendHtml(htmlAds.substring(playerDivIndex, nextsplitindex));
                        Log.d("ajoutpubs","INSERT VIDEO END WHILE pr "+splitindex+" sp "+nextsplitindex+" iv "+ playerDivIndex);
                        previoussplitindex = nextsplitindex;
                    }
                }

            }
            // The tail after the last cut goes into a final WebView, reopened with "<p>" when any
            // cut was made. Returning true keeps bindItem from rendering the content again.
            if(previoussplitindex!=0){
                appendHtml("<p>"+htmlAds.substring(previoussplitindex));
            }
            else{
                appendHtml(htmlAds.substring(previoussplitindex));
            }
            return true;

        }catch (Exception ex){
            ex.printStackTrace();
            Log.d("ajoutpubs ","erreur pattern "+ex.getMessage());
        }

        return (previoussplitindex!=0);
    }

    /**
     * Wraps one chunk in a full HTML document and loads it into a new WebView appended to the
     * container. The head carries the CSS asset for assetName, plus the raw offline stylesheet in
     * mode 2, and the JS asset when present. Outside mode 2 the body goes through the
     * webview_body_template string. In both modes a closing </div> and </html> follow.
     */
    private void appendHtml(String htmlAds){
        StringBuilder builder = new StringBuilder();

        builder.append("<!doctype html>" +
                "<html>" +
                "<head>" +
                "<meta charset=\"UTF-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        String css = Config.getAssetContent("css", assetName);
        builder.append("<style type=\"text/css\">");
        if (!TextUtils.isEmpty(css)) {
            builder.append(css);
        }
        if (mode==2) {
            builder.append('\n');
            builder.append(IOUtil.convertStreamToString(activity.getResources().openRawResource(R.raw.offline_css)));
        }
        builder.append("</style>");
        String js = Config.getAssetContent("js", assetName);
        if (!TextUtils.isEmpty(js)) {
            builder.append("<script type=\"text/javascript\">");
            builder.append(js);
            builder.append("</script>");
        }
        builder.append("</head>");
        if (mode==2) {
            if(!htmlAds.contains(bodyOpenTag)){
                builder.append(bodyOpenTag + htmlAds);
            }else{
                builder.append(htmlAds);
            }

        } else {
            if(!htmlAds.contains(bodyOpenTag)){
                builder.append(activity.getString(R.string.webview_body_template,bodyOpenTag + htmlAds+"</div>"));
            }else{
                builder.append(activity.getString(R.string.webview_body_template,htmlAds));
            }
        }

        builder.append("</div>");
        builder.append("</html>");

        WebView webView = createWebView();
        webViews.add(webView);
        container.addView(webView);
        Log.d("textapercus",item.getContentHtml());
        // The item's link URL is the base URL, so relative links and images in the chunk resolve
        // against it.
        webView.loadDataWithBaseURL(item.getLinkUrl(), builder.toString(), "text/html", "UTF-8", null);
        Log.d("htmltoutcaprev",builder.toString());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView webView = new WebView(activity);
        webView.setSaveEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        webView.setWebViewClient(new PreviewWebViewClient());
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        webView.setOnLongClickListener(WebPreviewBlock::consumeLongClick);
        WebViewFragment.applyWebViewTheme(webView);
        return webView;
    }

    /**
     * Each WebView is detached from its parent before destroy, and the list is emptied for the
     * next bind.
     */
    private void destroyWebViews() {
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
     * Only calls onDestroy; the containers stay in the list and in the container view until
     * bindItem removes and clears them.
     */
    private void destroyBanners(){
        for (EasyBannerContainer bannerContainer : bannerContainers){
            if(bannerContainer!=null){
                bannerContainer.onDestroy();
            }
        }
    }

    /**
     * Detaches the fragment's player container from its current parent and appends it after the
     * views already here, so the next appendHtml lands below it. The fragment then initialises the
     * player.
     */
    private void movePlayerView(){
        playerView=previewFragment.get().playerContainer;

        if(playerView!=null && playerView.getParent() != null)
            ((ViewGroup)playerView.getParent()).removeView(playerView);

        container.removeView(playerView);
        container.addView(playerView);
        previewFragment.get().initPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        destroyBanners();
    }

    @Override
    protected void bindItem() {
        if (item instanceof JVBean) {
            targetingMap = ((JVBean) item).getTargetingMap();
        } else {
            targetingMap=Collections.emptyMap();
        }

        // Offline images for this item are looked up in filesDir/offline-images/<item id> under
        // the hashed request URL.
        File imageDir = new File(activity.getFilesDir(), "offline-images");
        offlineImageDir = new File(imageDir, Integer.toString(item.getId()));

        // Clean previous webViews.
        destroyWebViews();
        destroyBanners();
        // destroyBanners leaves the banner views attached and listed, so they are removed and the
        // list cleared here. adCount restarts so this bind may cut up to five parts again.
        for (EasyBannerContainer bannerContainer : bannerContainers) {
            container.removeView((View) bannerContainer);
        }
        bannerContainers.clear();
        adCount = 0;

        String contentHtml = item.getContentHtml();
        // Empty content appends nothing and leaves the block's visibility unchanged.
        if (!TextUtils.isEmpty(contentHtml)) {
            if(!appendWithAds(contentHtml)){

                appendHtml(contentHtml);
            }
            applyVisibility(View.VISIBLE);
        }
    }

    public void trackBounce(String target) {
        TagManager.ga().event(Category.UX, "Bounce")
                .label(getTrackingName() + target)
                .customDimens(item instanceof JVBean ? ((JVBean) item).customDimens() : null)
                .tag();
    }

    /**
     * adPosition names the label read in onPause; extraAdPositions only has to be non-empty for
     * ads to be placed. Returns this for chaining.
     */
    public WebPreviewBlock withAdPositions(@StringRes int adPosition, @StringRes int... extraAdPositions) {
        adPositionRes = adPosition;
        adExtraRes = extraAdPositions;
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int viewType) {
        // Sets the container that every appendHtml, movePlayerView and banner insert writes to, so
        // it must run before bindItem.
        mimeTypeMap = MimeTypeMap.getSingleton();
        View view = inflater.inflate(R.layout.block_webview, container, false);
        this.container = view.findViewById(R.id.container);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banners are requested each time the block pauses, one request per container in insertion
        // order.
        if(bannerContainers!=null&&adPositionRes!=0){
            String comScoreLabel = activity.getString(adPositionRes);
            for(EasyBannerContainer bannerContainer : bannerContainers){

                int textPosition ;
                // Index 0 takes the above-the-fold rectangle position, 1–2 native, 3–4 native2,
                // and later ones native_added. The chosen position picks the ad sizes and prebid
                // adapter and is also sent as the "position" targeting value.
                int index = bannerContainers.indexOf(bannerContainer);
                List<AdSize> sizes;
                if (index == 0) {
                    textPosition=R.string.position_rectangle_atf;
                } else if (index < 3){
                    textPosition=R.string.position_native;
                } else if ( index < 5){
                    textPosition=R.string.position_native2;
                } else {
                    textPosition=R.string.position_native_added;
                }
                sizes = AdManager.getAdSizes(activity,textPosition);
                EasyDfpArgs bannerArgs = new EasyDfpBannerArgs(activity, comScoreLabel,new AdManagerAdRequest.Builder(),sizes.toArray(new AdSize[0]))
                        .withCriteo()
                        .prebidAdapter(AdManager.getPrebidAdapter(activity,textPosition));
                // Only String and List values of the targeting map are forwarded; values of other
                // types are dropped.
                for (Map.Entry<String, Object> entry : targetingMap.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        bannerArgs.addCustomTargeting(entry.getKey(), (String) value);
                    } else if (value instanceof List) {
                        bannerArgs.addCustomTargeting(entry.getKey(), (List<String>) value);
                    }
                }
                AdManager.addAppVersionTargeting(bannerArgs);
                bannerArgs.addCustomTargeting("position",activity.getString(textPosition));

                if (bannerContainer != null) {
                    bannerContainer.loadBanners(new EasyBannerListener() {
                        @Override
                        public void onBannerClicked(View banner) {
                            Log.d("WebPreviewBlock", "Banner clicked");
                        }

                        @Override
                        public void onBannerError(View banner, Throwable error) {
                            Log.w("WebPreviewBlock", "Banner error", error);
                        }

                        @Override
                        public void onBannerEvent(@NonNull View banner, @NonNull String key, @NonNull String value) {
                            // Banner events that AdManager turns into a deeplink are opened
                            // through Navigator.
                            Uri uri = AdManager.parseDeeplink(key, value);
                            if (uri != null) Navigator.handleUri(activity, uri, true, trackingName);
                        }

                        @Override
                        public void onBannerLoaded(View banner) {
                            Log.d("WebPreviewBlock", "Banner loaded");

                        }

                        @Override
                        public void onNoBannerToLoad(@Nullable View banner) {
                            Log.d("WebPreviewBlock", "No banner to load");
                        }
                    },new EasyMediationArgs(bannerArgs));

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
        // WebViews are paused here and resumed in onReset.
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

    @Override
    public boolean isLargeMode(int mode) {
        // Modes 2 and above count as large; mode 2 is also the one that adds offline CSS and
        // serves local images.
        return mode >= 2;
    }

    /**
     * An implementation returns true when it handled the bean; handleUrl then stops and tracks an
     * in-app bounce.
     */
    public interface LinkHandler {
        boolean handleBean(JVBean.BeanInfo beanInfo, String tag);
    }

    /**
     * Returning true consumes the long click, so no context menu or selection starts.
     */
    private static boolean consumeLongClick(View v) {
        return true;
    }

    private class PreviewWebViewClient extends InterceptingWebViewClient {
        @Override
        public WebResourceResponse interceptRequest(WebView view, Map<String, String> headers, final Uri url) {
            // Only http(s) requests, in mode 2, for a JVContentBean are served locally. First an
            // image URL with the same last path segment is sought and its path read as a local
            // file. Failing that, a file named by the hex digest of the full request URL in
            // offlineImageDir is tried. Anything missing or unreadable falls through to super.
            if (url != null && url.getScheme() != null && url.getScheme().startsWith("http")) {
                if (mode==2 && item instanceof JVContentBean) {
                    JVContentBean contentBean = (JVContentBean) item;
                    File file = null;
                    List<String> images = contentBean.getImageUrls();
                    if (images != null) {
                        file = Iterables.tryFind(images, new Predicate<String>() {
                            @Override
                            public boolean apply(String imageUrl) {
                                return imageUrl != null && TextUtils.equals(Uri.parse(imageUrl).getLastPathSegment(),
                                        url.getLastPathSegment());
                            }
                        }).transform(new Function<String, File>() {
                            @Override
                            public File apply(String imageUrl) {
                                return new File(Uri.parse(imageUrl).getPath());
                            }
                        }).orNull();
                    }
                    if (file == null && offlineImageDir != null && offlineImageDir.exists()) {
                        String name = HashUtils.digestHex(url.toString());
                        file = new File(offlineImageDir, name);
                    }
                    if (file != null && file.exists() && file.canRead()) {
                        // The MIME type is guessed from the URL's extension and may be null; the
                        // encoding is null for binary image data.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url.toString());
                        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                        try {
                            FileInputStream inputStream = new FileInputStream(file);
                            return new WebResourceResponse(mimeType, null, inputStream);
                        } catch (FileNotFoundException ignored) {
                            Log.w("WebPreviewBlock", "Image file not found", ignored);
                        }
                    }
                }
            }
            return super.interceptRequest(view, headers, url);
        }

        @Override
        public boolean handleUrl(WebView view, final Uri url) {
            // A tap on one of the item's images opens the slideshow at that index. IOffline items
            // match by last path segment, others by full URI equality.
            if (item instanceof JVContentBean) {
                JVContentBean contentBean = (JVContentBean) item;
                List<String> imageUrls = contentBean.getImageUrls();
                if (imageUrls != null) {
                    int clickedIndex = Iterables.indexOf(imageUrls, new Predicate<String>() {
                        @Override
                        public boolean apply(String imageUrl) {
                            if (item instanceof IOffline) {
                                return TextUtils.equals(Uri.parse(imageUrl).getLastPathSegment(),
                                        url.getLastPathSegment());
                            }
                            return Uri.parse(imageUrl).equals(url);
                        }
                    });
                    if (clickedIndex >= 0) {
                        activity.startActivity(SlideshowActivity.start(activity, item.getId(), imageUrls, clickedIndex));
                        trackBounce("_Link");
                        return true;
                    }
                }
            }
            if (linkHandler != null) {
                JVBean.BeanInfo beanInfo = Navigator.beanInfoFromUri(url);
                if (beanInfo != null && linkHandler.handleBean(beanInfo, null)) {
                    trackBounce("_Link");
                    return true;
                }
            }
            // Every other link goes to Navigator; returning true in all cases keeps the WebView
            // from loading the link itself.
            Navigator.openUri(activity, url, getTrackingName());
            // Links with the quabezo scheme are tracked as in-app, all others as leaving the
            // app.
            if ("quabezo".equals(url.getScheme())) {
                trackBounce("_Link");
            } else {
                trackBounce("_Link_Outofapp");
            }
            return true;
        }
    }
}
