package ad.container;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * Replaces any ad already shown before taking new content.
 */
public class InReadAdContainer extends ExpandableAdContainer {

    public InReadAdContainer(
        @NonNull Context context,
        @NonNull AdContainerListener listener,
        ViewGroup adapterContainer,
        @NonNull MelsadexConfiguration configuration,
        @Nullable WebViewClient webViewClient,
        @Nullable ViewGroup webViewAffiliationContainer,
        @Nullable ViewGroup videoAffiliationContainer
    ) {
        super(context, listener, adapterContainer, configuration, webViewClient, webViewAffiliationContainer, videoAffiliationContainer);
    }

    @Override
    public void setAdContent(@NonNull AdContent adContent) {
        Logger.verbose("InReadAdContainer", "setAdContent InReadAdContainer");

        // A container that is already shown is reset, so the new content starts from a closed
        // state.
        if (containerShown) {
            resetAdContainer();
        }

        super.setAdContent(adContent);
        adContentView.setLayoutListener(this, true);

        // WebView containers wait until the page has loaded. Other container types set the content
        // view at once.
        if (containerType != AdContainerType.WebView || viewLoaded) {
            setAdContentView();
        }
    }
}
