/*
 * Static entry point for the Outbrain SDK: it records whether setup succeeded, routes
 * recommendation clicks, and opens a support page. isInit is shared static state. init must run
 * first, or fetchRecommendations and registerOBTextView silently do nothing. A click is sent
 * either to a Chrome Custom Tab or to an in-app web view. The in-app view is a caller-supplied
 * activity class, or EasyOutBrainActivity when that class is null.
 */
package com.gardenor.core.outbrain.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.outbrain.OBSDK.OutbrainException;
import com.outbrain.OBSDK.Viewability.a;
import com.outbrain.OBSDK.b.e;
import com.outbrain.OBSDK.b.g_2;
import com.outbrain.OBSDK.f_2;
import com.gardenor.core.R;
import com.gardenor.core.outbrain.activities.EasyOutBrainActivity;
import com.gardenor.util.context.ContextUtil;

public class OutbrainHelper {

    /**
     * False until init completes without OutbrainException. A later failing init sets it back to
     * false.
     */
    private static boolean isInit;

    /**
     * If the SDK call throws OutbrainException, the error is swallowed and only isInit records it.
     * Callers learn of the failure only because the later guarded calls do nothing.
     */
    public static void init(Context context, String partnetKey) {
        try {
            f_2.c(context, partnetKey);
            isInit = true;
        } catch (OutbrainException error) {
            isInit = false;
        }
    }

    /**
     * Does nothing, and never calls the listener, when init has not succeeded.
     */
    public static void fetchRecommendations(@NonNull e settings,
                                            g_2 listener) {
        if (isInit) {
            f_2.a(settings, listener);
        }
    }

    /**
     * Passes the view along with two values taken from settings. Like fetchRecommendations, it is
     * skipped entirely unless init succeeded.
     */
    public static void registerOBTextView(a view,
                                          e settings) {
        if (isInit) {
            f_2.e(view, settings.f(), settings.e());
        }
    }

    /**
     * Unlike the fetch and register calls, this does not check isInit. The URL is taken from the
     * SDK first. When recommendation.z() is true it opens in a Custom Tab; otherwise it opens in
     * the web view, with recommendation.A() as the text and clazz choosing the activity.
     */
    public static void handleClickOnRecommendation(Class clazz, @NonNull Context context,
                                                   @NonNull com.outbrain.OBSDK.a.f_2 recommendation) {
        String url = f_2.b(recommendation);

        if (recommendation.z()) {
            openChromeTabs(context, url);
        } else {
            openWebview(clazz, context, recommendation.A(), url, false);
        }
    }

    /**
     * Passes a null class, so the web-view branch falls back to EasyOutBrainActivity.
     */
    public static void handleClickOnRecommendation(@NonNull Context context,
                                                   @NonNull com.outbrain.OBSDK.a.f_2 recommendation) {
        handleClickOnRecommendation(null, context, recommendation);
    }

    public boolean isPaidRecommendation(@NonNull com.outbrain.OBSDK.a.f_2 recommendation) {
        return recommendation.z();
    }

    private static void openUriInExternalBrowser(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    private static void openChromeTabs(@NonNull Context context, @NonNull String uri) {

        // A Custom Tab is launched from an activity, so a context that does not lead back to an
        // AppCompatActivity makes the click do nothing.
        AppCompatActivity activity = ContextUtil.scanForActivity(context);
        if (activity == null) return;
        Uri parsedUri = Uri.parse(uri);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(activity, parsedUri);

    }

    /**
     * The click is dropped when no activity can be found behind the context. A non-null clazz gets
     * an explicit intent carrying the URL and text via EasyOutBrainActivity.addExtra. A null clazz
     * delegates to EasyOutBrainActivity.openMe.
     */
    protected static void openWebview(Class clazz, @NonNull Context context, String recoText,
                                      @NonNull String uri, boolean supportMode) {

        Activity activity = ContextUtil.scanForActivity(context);
        if (activity != null) {
            if (clazz != null) {
                try {

                    Intent intent = new Intent(context, clazz);
                    EasyOutBrainActivity.addExtra(
                            intent, uri, recoText
                    );
                    activity.startActivity(intent);
                } catch (Exception e) {

                }
            } else {
                EasyOutBrainActivity.openMe(activity, uri, recoText);
            }
        }
    }

    /**
     * The support URL comes from the easy_outbrain_support string resource, and the page opens
     * with empty text in EasyOutBrainActivity.
     */
    public static void openSupport(@NonNull Context context) {
        openSupport(null, context, context.getString(R.string.easy_outbrain_support));
    }

    public static void openSupport(Class clazz, @NonNull Context context) {
        openSupport(clazz, context, context.getString(R.string.easy_outbrain_support));
    }

    /**
     * Shares the web-view path with recommendation clicks, passing an empty string as the text.
     */
    public static void openSupport(Class clazz, @NonNull Context context, @NonNull String uri) {
        openWebview(clazz, context, "", uri, false);
    }

}
