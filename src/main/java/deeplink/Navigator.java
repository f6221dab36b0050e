/*
 * Routes the app's navigation requests. It turns deep-link URIs, beans, bean ids, video links and
 * modal requests into Intents, then starts the matching activity, custom tab, in-app webview modal
 * or external app. handleUri is the main entry for links: the app's own scheme goes to
 * OpenDestination, Play Store web links become market URIs, and web links go to a custom tab or an
 * external app, with openInCustomTab falling back to a webview modal. Bean openers mark content as
 * read in Realm before launching. Every modal runs inside ModalActivity, keyed by a ModalType
 * whose request code comes from the same counter as uniqueId.
 */
package deeplink;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Collections2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.api.utils.SuggestionsHelper;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.common.Paging;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.games.Image;
import com.quabezo.models.api.user.User;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.realm.premium.content.RealmVideo;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.BlockActivity;
import com.quabezo.ui.activity.CopyToClipboardActivity;
import com.quabezo.ui.activity.DailymotionActivity;
import com.quabezo.ui.activity.DynamicPagerActivity;
import com.quabezo.ui.activity.ModalActivity;
import com.quabezo.ui.activity.ProfileActivity;
import com.quabezo.ui.activity.SlideshowActivity;
import com.quabezo.ui.activity.VideoPlayerActivity;
import com.quabezo.ui.activity.YoutubeActivity;
import com.quabezo.ui.fragment.headless.CustomTabsHelperFragment;
import com.quabezo.ui.fragment.modal.AbstractModalFragment;
import com.quabezo.ui.fragment.modal.ExternalLinkWebviewModalFragment;
import com.quabezo.ui.fragment.modal.GameDetailsModalFragment;
import com.quabezo.ui.fragment.modal.GameMachineListFragment;
import com.quabezo.ui.fragment.modal.ImageModalFragment;
import com.quabezo.ui.fragment.modal.LoginModalFragment;
import com.quabezo.ui.fragment.modal.MachineSelectionFragment;
import com.quabezo.ui.fragment.modal.RegisterModalFragment;
import com.quabezo.ui.fragment.modal.ReviewModalFragment;
import com.quabezo.ui.fragment.modal.WebviewModalFragment;
import com.quabezo.util.premium.PremiumUtils;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.ads.interstitial.delegates.EasyBackgroundInterstitialDelegate;
import com.gardenor.util.application.AppsUtil;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.network.VideoUrlUtil;

import app.support.VideoUrlUtil2;

import app.util.JVBeanListCache;

import app.util.PreferencesManager;

import customtabs.CustomTabsConnector;

import customtabs.CustomTabsHelper;

import io.realm.Realm;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class Navigator {

    /**
     * Counter behind nextUniqueId. It must be declared before uniqueId, because static fields
     * initialize in text order and uniqueId reads this counter during class initialization.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Takes the counter's first value, 0, while Navigator initializes. ModalType constants draw
     * their request codes later, so none of them equals this id.
     */
    public static final int uniqueId = nextUniqueId();

    private final static String logTag = Navigator.class.getSimpleName();

    /**
     * Utility class
     */
    private Navigator() {
    }

    /**
     * Uses the modal type's own request code, so the caller's onActivityResult can map it back
     * with ModalType.fromRequestCode, and passes the move-up enter animation.
     */
    public static void startModalForResult(Activity a, ModalType modalType, Bundle args, String from) {
        a.startActivityForResult(createModalIntent(a, modalType, args, from), modalType.getRequestCode(), getMoveUpOptions(a));
    }

    public static void startModalFromFragment(Fragment f, ModalType modalType, Bundle args) {
        startModalFromFragmentWithSource(f, modalType, args, null);
    }

    /**
     * Works like startModalForResult, but the result is delivered to the fragment. The fragment
     * must be attached, because its context builds both the intent and the animation options.
     */
    public static void startModalFromFragmentWithSource(Fragment f, ModalType modalType, Bundle args, String source) {
        f.startActivityForResult(createModalIntent(f.getContext(), modalType, args, source), modalType.getRequestCode(), getMoveUpOptions(f.getContext()));
    }

    public static void startModal(Activity a, ModalType modalType) {
        Navigator.startModalForResult(a, modalType, null, null);
    }

    public static void startModalWithArgs(Activity a, ModalType modalType, Bundle args) {
        startModalForResult(a, modalType, args, null);
    }

    /**
     * Asks AppsUtil.canBeOpened first. When it reports no handler for the ACTION_VIEW intent,
     * nothing starts and false is returned, and handleUri passes that result on as "link not
     * handled".
     */
    public static boolean openInExternalApp(Activity a, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (AppsUtil.canBeOpened(a, intent)) {
            a.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Open paginated content.
     */
    @SuppressWarnings("unchecked")
    public static void openPaginatedContent(Activity a, @NonNull List<? extends JVBean> items, Paging paging, boolean performHistoryStorage, JVActionEvent event, int cursor, boolean topOnly, String from) {
        // Breadcrumb in the Crashlytics log, so a later crash report shows which source opened the
        // pager.
        FirebaseCrashlytics.getInstance().log("I/" + logTag + ": Open paginated from " + from);
        // cursor must index into items, or get throws. Only a JVContentBean at the cursor is
        // marked read; other bean kinds open unmarked.
        if (items.get(cursor) instanceof JVContentBean) {
            JVContentBean jvb = (JVContentBean) items.get(cursor);
            PremiumUtils.runInRealm(a, new PremiumUtils.RealmTransaction() {
                @Override
                public void execute(Realm realm) {
                    ReadStore.getInstance().markRead(realm, jvb.getId());
                }
            });
        }

        // The list is parked in the process-wide JVBeanListCache under a fresh random UUID, and
        // only that token goes into the intent, so successive pagers get separate keys.
        String token = UUID.randomUUID().toString();
        JVBeanListCache.getInstance().put(token, items);

        Intent intent = DynamicPagerActivity.createTokenIntent(a, token, paging, performHistoryStorage, event, cursor, topOnly, from);
        a.startActivityForResult(intent, DynamicPagerActivity.requestCode);
    }


    /**
     * Open paginated list of beans.
     */
    public static void openPaginatedList(Activity a, @NonNull List<? extends JVBean> items, JVActionEvent event, int cursor, boolean performHistoryStorage, String from) {
        FirebaseCrashlytics.getInstance().log("I/" + logTag + ": Open paginated from " + from);
        if (items.get(cursor) instanceof JVContentBean) {
            final JVContentBean jvb = (JVContentBean) items.get(cursor);
            PremiumUtils.runInRealm(a, new PremiumUtils.RealmTransaction() {
                @Override
                public void execute(Realm realm) {
                    ReadStore.getInstance().markRead(realm, jvb.getId());
                }
            });
        }
        // Unlike openPaginatedContent, the items go straight into
        // DynamicPagerActivity.createIntent, with no token and no paging, and the result returns
        // under the same DynamicPagerActivity request code.
        a.startActivityForResult(DynamicPagerActivity.createIntent(a, event, cursor, items, performHistoryStorage, from), DynamicPagerActivity.requestCode);
    }

    public static void openProfile(Activity a, @NonNull User user) {
        ProfileActivity.start(a, user);
    }

    /**
     * Open a deep link.
     */
    public static boolean openUri(Activity a, Uri uri, String from) {
        // Passes fromVideo as false, so http and https links may open in a custom tab.
        return handleUri(a, uri, false, from);
    }

    /**
     * The result tells whether the link was dispatched. For app links it is OpenDestination's
     * result, for market and default links it is openInExternalApp's result, and file and
     * custom-tab links always give true.
     */
    public static boolean handleUri(Activity a, Uri data, boolean fromVideo, String from) {
        // A null URI, or a quabezo URI with another host, falls through and returns false
        // without opening anything.
        if (data != null) {
            // Check for a deeplink uri.
            if ("quabezo".equals(data.getScheme())) {
                if ("open".equals(data.getHost())) {
                    // A NumberFormatException thrown while opening the destination is swallowed,
                    // and the method then reaches the final return false.
                    try {
                        // Example: for host open, path /news and query code=42&ref=x, path is
                        // news, query is 42, and extras holds both code and ref. When a name
                        // repeats, getQueryParameter gives its first value.
                        String path = data.getLastPathSegment();
                        String query = data.getQueryParameter("code");
                        Map<String, String> extras = new HashMap<>();
                        for (String param : data.getQueryParameterNames()) {
                            extras.put(param, data.getQueryParameter(param));
                        }
                        return OpenDestination.open(a, path, query, extras, from);
                    } catch (NumberFormatException e) {
                        // Ignore & continue.
                    }
                }
            } else { // Check for other uris.
                // Play Store web links are matched by host before the file-scheme test. When
                // toMarketUri can't map the page it returns null, and the link continues to the
                // browser checks below.
                if ("play.google.com".equals(data.getHost())) {
                    Uri marketUri = toMarketUri(data);
                    if (marketUri != null) {
                        return openInExternalApp(a, marketUri);
                    } // else, continue below.
                } else if ("file".equals(data.getScheme())) {
                    // File URIs always go through openInCustomTab, whatever the OPEN_IN_BROWSER
                    // preference says, and count as handled.
                    openInCustomTab(a, data);
                    return true;
                }

                // Check for a simple browser opening.
                if (!fromVideo && !PreferencesManager.getInstance(a).getBoolean("OPEN_IN_BROWSER", false)
                        && ("http".equals(data.getScheme()) || ("https".equals(data.getScheme())))) {
                    // Reached only for http or https links when the call isn't from a video and
                    // OPEN_IN_BROWSER is false, its default. With the preference set, or when
                    // called from openVideoUrl, web links skip to the external-app default below.
                    openInCustomTab(a, data);
                    if (from != null) {
                        // The tag category is the lower-cased source. A null source skips tagging
                        // but still opens the link.
                        new TagEvent(from.toLowerCase(), "clic", "webview_link").post();
                    }
                    return true;
                }

                // Default case, open with external apps.
                if (from != null) {
                    new TagEvent(from.toLowerCase(), "clic", "webview_link").post();
                }
                // Every remaining case ends here as an ACTION_VIEW intent: other schemes, web
                // links excluded above, and Play links toMarketUri couldn't map. The result is
                // false when no app can open it.
                return openInExternalApp(a, data);
            }
        }
        // Impossible to handle the link.
        return false;
    }

    public static void openInCustomTab(Activity activity, Uri uri) {
        // A custom tab is used only when a provider package, the connector from
        // CustomTabsHelperFragment and its session all exist. If any of them is null, or building
        // or launching throws, control reaches the webview modal at the end.
        String pkg = CustomTabsHelper.getPackageToUse(activity);
        if (pkg != null) {
            CustomTabsConnector connector = CustomTabsHelperFragment.getConnector(activity);
            if (connector != null) {
                CustomTabsSession session = connector.getSession();
                if (session != null) {
                    CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder(session)
                            .setShowTitle(true)
                            .setInstantAppsEnabled(false);
                    // The copy-link menu item fires a PendingIntent to CopyToClipboardActivity
                    // that carries the URI as its data.
                    Intent intent = new Intent(activity, CopyToClipboardActivity.class);
                    intent.setData(uri);
                    // FLAG_IMMUTABLE is added only from API 23, the level that introduced it.
                    // FLAG_UPDATE_CURRENT lets an existing matching PendingIntent take the new
                    // intent's extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                    customTabsIntentBuilder.addMenuItem(activity.getString(R.string.copy_link), pendingIntent);
                    try {
                        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
                        // Pins the intent to the package chosen above, so the launch goes to that
                        // custom tabs provider.
                        customTabsIntent.intent.setPackage(pkg);
                        CustomTabsHelper.prepareIntent(activity, customTabsIntent.intent);
                        EasyBackgroundInterstitialDelegate.ignoreNextInterstitial();
                        customTabsIntent.launchUrl(activity, uri);
                        return;
                    } catch (Exception e){
                        Log.w(logTag, "Unable to open link in custom tab", e);
                    }
                }
            }
        }
        // Fallback: the URL opens in the WEBVIEW modal, hosted as
        // ExternalLinkWebviewModalFragment, with an empty string as the first argument.
        startModalWithArgs(activity, ModalType.WEBVIEW, WebviewModalFragment.createArguments("", uri.toString()));
    }

    public static void openYoutube(Activity activity, String videoId) {
        // YoutubeActivity reads the id under the "videoId" key; openDailymotion uses the same key
        // for its own activity.
        Intent intent = new Intent(activity, YoutubeActivity.class);
        intent.putExtra("videoId", videoId);
        activity.startActivity(intent);
    }

    /**
     * Returns the current value and increments it atomically, so concurrent callers never get the
     * same number. The first call, made during class initialization, yields 0 for uniqueId.
     */
    public static int nextUniqueId() {
        return idCounter.getAndIncrement();
    }

    /**
     * Parses like handleUri's open branch, but with no scheme or host check and no exception
     * handling, so data must be non-null.
     */
    public static JVBean.BeanInfo beanInfoFromUri(Uri data) {
        String path = data.getLastPathSegment();
        String query = data.getQueryParameter("code");
        Map<String, String> extras = new HashMap<>();
        for (String param : data.getQueryParameterNames()) {
            extras.put(param, data.getQueryParameter(param));
        }
        return OpenDestination.resolveBeanInfo(path, query, extras);
    }

    /**
     * Any exception while parsing or resolving, including one from a null data, is printed,
     * recorded in Crashlytics as non-fatal, and turned into a null result that callers must check.
     */
    public static Intent buildIntentFromUriSafe(Context context, Uri data) {
        try {
            String path = data.getLastPathSegment();
            String query = data.getQueryParameter("code");
            Map<String, String> extras = new HashMap<>();
            for (String param : data.getQueryParameterNames()) {
                extras.put(param, data.getQueryParameter(param));
            }
            return OpenDestination.getIntent(context, path, query, extras);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Unlike the other parsers, this passes every path segment to OpenDestination and never reads
     * the code parameter on its own; that value stays in extras with the other query values.
     */
    public static Intent buildIntentForPath(Context context, Uri data) {
        Map<String, String> extras = new HashMap<>();
        for (String param : data.getQueryParameterNames()) {
            extras.put(param, data.getQueryParameter(param));
        }
        return OpenDestination.getClassicUriIntent(context, data.getPathSegments(), extras);
    }

    /**
     * Only the path is compared, so the caller must check the host, as handleUri does. Example:
     * /store/apps/details?id=x gives a market details URI with id x, and /store/search?q=chess
     * gives a market search URI for chess. A missing or empty q, or any other path, gives null.
     */
    public static Uri toMarketUri(Uri data) {
        if ("/store/apps/details".equals(data.getPath())) {
            return marketDetailsUri(data.getQueryParameter("id"));
        } else if ("/store/search".equals(data.getPath())) {
            String q = data.getQueryParameter("q");
            if (!TextUtils.isEmpty(q)) {
                return Uri.parse("market://search").buildUpon()
                        .appendQueryParameter("q", q)
                        .build();
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty id, rather than a URI without one.
     */
    public static Uri marketDetailsUri(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            return Uri.parse("market://details").buildUpon()
                    .appendQueryParameter("id", appId)
                    .build();
        }
        return null;
    }

    /**
     * Each constant names the AbstractModalFragment subclass that ModalActivity hosts, plus a
     * request code drawn from nextUniqueId when the enum initializes. Because uniqueId already
     * took 0, the codes run 1 to 8 in declaration order, from MACHINE_SELECTION at 1 to IMAGE_VIEW
     * at 8. That holds unless nextUniqueId was called elsewhere before ModalType was first used.
     */
    public enum ModalType {
        MACHINE_SELECTION(MachineSelectionFragment.class),
        GAME_MACHINE(GameMachineListFragment.class),
        GAME_DETAILS(GameDetailsModalFragment.class),
        REGISTER(RegisterModalFragment.class),
        LOGIN(LoginModalFragment.class),
        WEBVIEW(ExternalLinkWebviewModalFragment.class),
        REVIEW(ReviewModalFragment.class),
        IMAGE_VIEW(ImageModalFragment.class);

        private int requestCode;
        private Class<? extends AbstractModalFragment> fragmentClass;

        ModalType(Class<? extends AbstractModalFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            requestCode = Navigator.nextUniqueId();
        }

        /**
         * Return {@linkplain ModalType} matching with
         * {@code startActivityForResult} request code.
         */
        public static ModalType fromRequestCode(int requestCode) {
            // Linear scan over the constants. A code not assigned to any modal, such as another
            // activity's request code, gives null.
            for (ModalType type : ModalType.values()) {
                if (type.requestCode == requestCode) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Return requestCode to use as parameter for {@code startActivityForResult}.
         */
        public int getRequestCode() {
            return requestCode;
        }
    }

    /**
     * move_up animates the entering screen; the 0 means the screen being covered gets no exit
     * animation.
     */
    public static Bundle getMoveUpOptions(Context context) {
        return ActivityOptions.makeCustomAnimation(context, R.anim.move_up, 0).toBundle();
    }

    /**
     * Packs what ModalActivity needs: the fragment's canonical class name, its arguments, and the
     * source under "From", which may be null. A null args becomes an empty Bundle, so that extra
     * is never missing.
     */
    private static Intent createModalIntent(Context context, ModalType modalType, Bundle args, String from) {
        return new Intent(context, ModalActivity.class)
                .putExtra("fragmentClass", modalType.fragmentClass.getCanonicalName())
                .putExtra("fragmentArgs", args == null ? new Bundle(0) : args)
                .putExtra("From", from);
    }

    public static OpenDestination resolveRoute(Uri uri) {
        if (uri != null) {
            // A quabezo URI matches whatever its host is, but a pubjeuxvideo URI needs host
            // "open". handleUri is stricter: it only opens quabezo URIs whose host is "open".
            if ("quabezo".equals(uri.getScheme()) || ("pubjeuxvideo".equals(uri.getScheme()) && "open".equals(uri.getHost()))) {
                return OpenDestination.fromName(uri.getLastPathSegment());
            }
        }
        return null;
    }

    public static boolean isQuabezoUri(Uri uri) {
        // True only when resolveRoute finds a destination. A URI with the right scheme but an
        // unknown last segment doesn't count.
        return resolveRoute(uri) != null;
    }

    /**
     * isSiteUri has already checked that fromPathSegments is non-null, so matchesOldId is never
     * called on null. The URI counts as handled only when that destination also accepts these
     * segments.
     */
    public static boolean isHandledUri(Uri uri) {
        if (isSiteUri(uri)) {
            List<String> pathSegments = uri.getPathSegments();
            return OpenDestination.fromPathSegments(pathSegments).matchesOldId(pathSegments);
        }
        return false;
    }

    /**
     * Requires an exact match on the site host and a destination recognized from the path
     * segments. A null URI gives false.
     */
    public static boolean isSiteUri(Uri uri) {
        return uri != null && "www.quabezo.com".equals(uri.getHost()) && OpenDestination.fromPathSegments(uri.getPathSegments()) != null;
    }

    /**
     * Marks the bean's id as read in the given Realm. openBeanInfo calls it through runInRealm.
     */
    private static void persistBeanInfo(JVBean.BeanInfo beanInfo, Realm realm) {
        ReadStore.getInstance().markRead(realm, beanInfo.getId());
    }

    /**
     * Wraps the three numbers in a BeanInfo and always returns true, as openBeanInfo does.
     */
    public static boolean openBeanById(Activity a, int category, int id, int subId, String from) {
        return openBeanInfo(a, new JVBean.BeanInfo(category, id, subId), from);
    }

    public static boolean openBeanInfo(Activity a, JVBean.BeanInfo beanInfo, String from) {
        FirebaseCrashlytics.getInstance().log("I/" + logTag + ": Open bean info with id " + beanInfo.getId());
        // Every category except 8 is marked read before it opens.
        if (beanInfo.getCategory() != 8) {
            PremiumUtils.runInRealm(a, realm -> persistBeanInfo(beanInfo, realm));
        }

        // Category 13 opens VideoPlayerActivity with an empty bean built from the info alone, and
        // createEmptyBean must return a Video for it or the cast fails. Other categories go to
        // BlockActivity, which receives the BeanInfo itself.
        if (beanInfo.getCategory() == 13) {
            VideoPlayerActivity.start(a, (Video) JVBean.createEmptyBean(beanInfo), from);
        } else {
            Intent intent = new Intent(a, BlockActivity.class);
            intent.putExtra("beanInfo", beanInfo);
            intent.putExtra("From", from);
            a.startActivityForResult(intent, BlockActivity.REQUEST_CODE);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public static boolean openBean(Activity a, @NonNull JVBean bean, String from) {
        FirebaseCrashlytics.getInstance().log("I/" + logTag + ": Open bean with id " + bean.getId());
        // Only JVContentBean instances are marked read; other beans open without a ReadStore
        // entry.
        if (bean instanceof JVContentBean) {
            PremiumUtils.runInRealm(a, new PremiumUtils.RealmTransaction() {
                @Override
                public void execute(Realm realm) {
                    ReadStore.getInstance().markRead(realm, bean.getId());
                }
            });
        }
        // Category 13 beans must be Video instances, or the cast throws ClassCastException.
        if (bean.getCategory() == 13) {
            Video video = (Video) bean;
            // The in-app player takes Realm-backed videos, videos with no URL and videos with an
            // MP4; anything else sends its first URL to openVideoUrl. Example: a video with no MP4
            // whose only URL is a YouTube link opens YoutubeActivity, provided an id can be read
            // from that link.
            if (video instanceof RealmVideo.Wrapper || IterUtil.isEmpty(video.getVideosUrl()) || video.hasMp4Video()) {
                VideoPlayerActivity.start(a, video, from);
            } else {
                openVideoUrl(a, video.getVideosUrl().get(0).getUrl(), from);
            }
        } else {
            openBlockActivity(a, bean, from);
        }
        return true;
    }

    /**
     * Sends the full bean as an extra, where openBeanInfo sends only a BeanInfo. Both use
     * BlockActivity.REQUEST_CODE.
     */
    private static void openBlockActivity(Activity a, JVBean bean, String from) {
        Intent intent = new Intent(a, BlockActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("From", from);
        a.startActivityForResult(intent, BlockActivity.REQUEST_CODE);
    }

    public static void openDailymotion(Activity activity, String videoId) {
        Intent intent = new Intent(activity, DailymotionActivity.class);
        intent.putExtra("videoId", videoId);
        activity.startActivity(intent);
    }

    public static void openVideoUrl(Activity activity, String videosUrl, String from) {
        // A YouTube or Dailymotion link whose id can't be read starts nothing and gives no
        // feedback.
        if (VideoUrlUtil2.isYoutubeUrl(videosUrl)) {
            String id = VideoUrlUtil2.getYoutubeId(videosUrl);
            if (!TextUtils.isEmpty(id)) {
                openYoutube(activity, id);
            }
        } else if (VideoUrlUtil2.isDailymotionUrl(videosUrl)) {
            String id = VideoUrlUtil2.getMediaId(videosUrl);
            if (!TextUtils.isEmpty(id)) {
                openDailymotion(activity, id);
            }
        } else {
            // Other links go through handleUri with fromVideo set to true, so web links skip the
            // custom tab and open in an external app. An empty or null URL becomes a null URI, and
            // nothing opens.
            handleUri(activity, !TextUtils.isEmpty(videosUrl) ? Uri.parse(videosUrl) : null, true, from);
        }
    }

    /**
     * Open a video in external application (Youtube, Dailymotion apps or web browser).
     */
    public static void openVideo(Activity activity, Video video) {
        // Once a URL exists, exactly one of these two gets set. uri is set when the needed app is
        // installed or the link is generic; errorDialog is set when the app is missing.
        DialogFragment errorDialog = null;
        Uri uri = null;
        // An MP4 always plays in-app, even when URLs also exist. With neither an MP4 nor a URL,
        // nothing happens.
        if (video.hasMp4Video()) {
            VideoPlayerActivity.start(activity, video, null);
        } else if (!IterUtil.isEmpty(video.getVideosUrl())) {
            String link = video.getVideosUrl().get(0).getUrl();
            // Only the first URL is considered. A YouTube link opens unchanged when the package
            // checked here is installed; otherwise an install dialog for that package is prepared.
            if (VideoUrlUtil2.isYoutubeUrl(link)) {
                if (AppsUtil.isAppInstalled(activity, "com.google.android.youtube.tv")) {
                    uri = Uri.parse(link);
                } else {
                    errorDialog = InstallAppDialog.newInstance(activity.getString(R.string.youtube),
                            "com.google.android.youtube.tv");
                }
            } else if (VideoUrlUtil2.isDailymotionUrl(link)) {
                if (AppsUtil.isAppInstalled(activity, "com.dailymotion.dailymotion")) {
                    // When no id can be read from the link, the raw link is used. Otherwise a page
                    // URL is rebuilt from the fixed base, with the id as its last segment. The
                    // null check keeps Uri.parse from receiving null.
                    String videoId = link == null ? "" : VideoUrlUtil.getDailymotionId(Uri.parse(link));
                    if (TextUtils.isEmpty(videoId)) {
                        uri = Uri.parse(link);
                    } else {
                        uri = Uri.parse("http://www.dailymotion.com/video/").buildUpon()
                                .appendPath(videoId)
                                .build();
                    }
                } else {
                    errorDialog = InstallAppDialog.newInstance(activity.getString(R.string.dailymotion),
                            "com.dailymotion.dailymotion");
                }
            } else {
                uri = Uri.parse(link);
            }

            if (uri != null) {
                // The result of openInExternalApp is ignored, so a link no app can open fails
                // silently.
                openInExternalApp(activity, uri);
            } else if (errorDialog != null) {
                // Uses the framework fragment manager, which matches InstallAppDialog's
                // android.app.DialogFragment base class.
                errorDialog.show(activity.getFragmentManager(), null);
            }
        }
    }

    public static void openSearchResult(final Activity activity, @NonNull final JVBean bean, String from, String googleTrackId, boolean track) {
        // The bean is added to the search suggestion history in Realm before it opens; openBean
        // may then also mark it read.
        PremiumUtils.runInRealm(activity, new PremiumUtils.RealmTransaction() {
            @Override
            public void execute(Realm realm) {
                SuggestionsHelper.getInstance().addToHistory(realm, bean);
            }
        });
        if (track) {
            // Tracking is chosen per call. googleTrackId is sent as custom dimension 6 of a UX
            // "Search" event.
            TagManager.ga().event(Category.UX, "Search").label("Clic_Search_Results").customDimens(6, googleTrackId).tag();
        }
        openBean(activity, bean, from);
    }

    public static void openGameImages(Activity activity, Game game, String eventFrom, Content<Image> images) {
        // Delegates to openGameImageSlideshow with index -1.
        openGameImageSlideshow(activity, game, eventFrom, images, -1);
    }

    public static void openGameImageSlideshow(Activity activity, @NonNull Game game, String eventFrom, Content<Image> images, int idx) {
        // A null images or an empty data list starts nothing and sends no tracking.
        if (images != null && !IterUtil.isEmpty(images.getData()))
        {
            TagManager.ga().screen("Game_Pics").customDimens(game.customDimens()).tag();
            final WarnerTagManager wtm = WarnerTagManager.getInstance(activity);
            // Adds a WarnerTagManager page view only for games that isWarnerGame accepts, on top
            // of the general screen tag above.
            if (wtm.isWarnerGame(game)) {
                wtm.trackPageView(WarnerScreen.GAME_IMAGES, game, game, null);
            }

            // Collections2.transform returns a lazy view that applies Image.GET_URL on each access
            // rather than copying the list. Here it is a raw Collection.
            Collection urls = Collections2.transform(images.getData(), Image.GET_URL);
            // startWithPaging only builds the intent, so it is started on the next line.
            Intent sis = SlideshowActivity.startWithPaging(activity, game.getId(), eventFrom, urls,
                    images.getPaging(), idx);
            activity.startActivity(sis);
        }
    }

    /**
     * Dialog with message for installing app.
     */
    public static class InstallAppDialog extends DialogFragment {

        /**
         * The name and package go into the arguments Bundle rather than fields, so they survive
         * when the framework recreates the fragment.
         */
        public static InstallAppDialog newInstance(String title, String market) {
            Bundle args = new Bundle();
            args.putString("appName", title);
            args.putString("package", market);
            InstallAppDialog dialog = new InstallAppDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Formats the stored app name into R.string.tv_download_video_app, which relies on the
            // arguments set by newInstance.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.tv_download_video_app, getArguments().getString("appName")))
                    .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the market details page for the stored package, then dismisses
                            // the dialog.
                            openInExternalApp(getActivity(), marketDetailsUri(getArguments().getString("package")));
                            InstallAppDialog.this.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                    .create();
        }

        /**
         * Both parameters are unused; the method only dismisses this fragment.
         */
        private void dismissDialog(DialogInterface dialog, int which) {
            this.dismiss();
        }
    }
}
