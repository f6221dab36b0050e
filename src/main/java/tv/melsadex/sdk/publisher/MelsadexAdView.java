/*
 * Public ad view whose Builder collects the context, placement id, container, container type,
 * listener and configuration, after which the private constructor chooses an ad container from the
 * container type and the container view's class. createAd builds a ParallaxContent for display
 * data and a VideoAdContent for anything else, and wires this view in as the controller. play and
 * pause first run the superclass logic and then notify the current ad. Both construction and
 * releaseAd stop early when SdkSupport reports the SDK as unsupported.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ad.container.ExpandableAdapterAdContainer;
import ad.container.InReadAdContainer;
import ad.container.InReadTopAdContainer;
import ad.container.SimpleAdContainer;

import adcontent.AdContentData;
import adcontent.DisplayAdContentData;

import app.view.SdkSupport;

import logging.Logger;
import logging.RemoteLogger;

import melsadex.adplayback.VideoAdContent;
import parallax.ParallaxContent;

import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.BaseInReadTopAdView;

public class MelsadexAdView extends AbstractMelsadexAd {

    private static String TAG = "b";
    private ContainerType containerType;

    private boolean started;

    @Override
    protected AdContent createAd(Context context, MelsadexConfiguration configuration,
            AdContentData dataContent) {
        // Display data gets the parallax content; any other data, including null, falls through to
        // the video branch.
        if (dataContent instanceof DisplayAdContentData) {
            AdContent adContent = new ParallaxContent(context, configuration);
            adContent.setController(this);
            return adContent;
        }
        VideoAdContent videoAdContent = new VideoAdContent(context, configuration);
        // Only the video content also reports its playback events back to this view.
        videoAdContent.setVideoEvents(this);
        videoAdContent.setController(this);
        return videoAdContent;
    }

    @Override
    public void releaseAd() {
        if (!SdkSupport.isSupported()) {
            return;
        }
        // started is cleared before the superclass releases the ad; on an unsupported SDK neither
        // step happens.
        started = false;
        super.releaseAd();
    }

    @Override
    public void play() {
        super.play();
        // Reading the field into a local means the null check and the call both act on the same
        // object.
        AdContent currentAd = this.currentAd;
        if (currentAd != null) {
            currentAd.onAdResumed();
        }
    }

    @Override
    public void pause() {
        super.pause();
        AdContent currentAd = this.currentAd;
        if (currentAd != null) {
            currentAd.onAdPaused();
        }
    }

    public static class Builder {

        private Context context;
        private String placementId;
        private MelsadexConfiguration configuration;
        private MelsadexAdListener listener;
        /**
         * There is no default, so build without setContainerType ends in a NullPointerException in
         * the constructor.
         */
        private ContainerType containerType;
        private ViewGroup container;
        private WebViewClient client;

        /**
         * These public fields have no setters and are handed on only to InReadAdContainer.
         */
        @Nullable
        public ViewGroup secondaryContainer;

        @Nullable
        public ViewGroup tertiaryContainer;

        public Builder(Context context, String placementId) {
            // Only the application context is kept, so the builder never holds on to the caller's
            // own context.
            this.context = context.getApplicationContext();
            this.placementId = placementId;
            this.configuration = new MelsadexConfiguration();
        }

        public MelsadexAdView build() {
            // setConfiguration is marked NonNull but does not check its argument, so a null stored
            // there is replaced here with a fresh default.
            if (configuration == null) {
                configuration = new MelsadexConfiguration();
            }
            return new MelsadexAdView(
                    context, container, placementId, containerType, listener, configuration,
                    client, secondaryContainer, tertiaryContainer);
        }

        public Builder setConfiguration(@NonNull MelsadexConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder setContainerType(ContainerType container) {
            this.containerType = container;
            return this;
        }

        public Builder setListener(MelsadexAdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }
    }

    private MelsadexAdView(@NonNull Context context, ViewGroup container, String placementId, ContainerType containerType, @Nullable MelsadexAdListener listener,
                        @NonNull MelsadexConfiguration configuration, @Nullable WebViewClient webViewClient,
                        @Nullable ViewGroup secondaryContainer, @Nullable ViewGroup tertiaryContainer) {
        super(context, placementId, listener, configuration);
        // autoPlay starts as true, and only the inReadTop case turns it off below.
        this.autoPlay = true;
        this.containerType = containerType;

        // On an unsupported SDK no container is built here and none of the checks below run.
        if (!SdkSupport.isSupported()) return;
        started = false;

        // A null container is accepted only for custom; for example, inRead with no container
        // throws here before anything is built.
        if (container == null
                && this.containerType != ContainerType.custom) {
            throw new NullPointerException("Given view/FrameLayout is null");
        }

        // If containerType is null and a container was given, switching on it throws a
        // NullPointerException before any case runs.
        switch (this.containerType) {
            case inRead:
                Logger.info(TAG, "New inReadAdContainer");
                // List-style parents get the expandable adapter container, while any other
                // ViewGroup gets the in-read container along with the WebViewClient and the extra
                // containers.
                if (container instanceof ListView || container instanceof RecyclerView) {
                    adContainer = new ExpandableAdapterAdContainer(this.context, this, container, this.configuration);
                } else {
                    adContainer = new InReadAdContainer(this.context, this, container, this.configuration, webViewClient, secondaryContainer, tertiaryContainer);
                }
                break;
            case inReadTop:
                this.autoPlay = false;
                Logger.info(TAG, "New InReadTopAdContainer");
                // inReadTop needs a BaseInReadTopAdView, and any other class throws here, even a
                // non-null ViewGroup.
                if (container instanceof BaseInReadTopAdView) {
                    adContainer = new InReadTopAdContainer(this.context, this, (BaseInReadTopAdView) container, this.configuration);
                } else {
                    throw new IllegalArgumentException("Unable to use inReadTop Sticky with this view class. Try using tv.melsadex.sdk.publisher.LiteAdContentVideoView");
                }
                break;
            case custom:
                Logger.info(TAG, "New SimpleAdContainer");
                SimpleAdContainer simpleAdContainer = new SimpleAdContainer(this.context, this, this.configuration);
                adContainer = simpleAdContainer;
                if (container != null) {
                    // Throws ClassCastException unless the view is a MelsadexView.
                    simpleAdContainer.setView((MelsadexView) container);
                }
                break;
            default:
                throw new NullPointerException("Null NativeVideo container type.");
        }

        // Initialisation is logged remotely only when a container exists, and the log records the
        // placement id and the container's reported type.
        if (adContainer != null) {
            RemoteLogger.init(this.context).log("init", true, "pid", this.placementId,
                    "container2", adContainer.getContainerType());
        }
    }
}
