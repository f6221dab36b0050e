package ad.container;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import adapter.AdapterConfig;
import ad.registry.AdContentRegistry;
import logging.Logger;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * AdContainer
 * This file is the main controller for an AdContainer view.
 * It handles the communication between the listener, the view and the AdContent.
 */
public abstract class AdContainer implements ContainerController, AdapterConfig {

    protected Context context;

    protected WindowManager windowManager;
    protected Display display;

    /**
     * Store the listener given to this container.
     * Receiver class have to implement the SDK AdContainerListener class
     * to be aware of the {@link ad.container.AdContainer} events.
     */
    @NonNull
    protected AdContainerListener listener;

    /**
     * MelsadexConfiguration given by the developer
     */
    @NonNull
    protected MelsadexConfiguration configuration;

    /**
     * Optimal content height used for calculation
     */
    protected int contentHeight;
    /**
     * Flag used to know if AdContent view has been created and is ready
     */
    protected boolean viewReady;

    /**
     * Flag used to know if ad visibility event has already been notified for this container
     * This variable is here to avoid having multiple visibility event
     * in the case where user scroll up and down for instance.
     * Please reset it to false to be able to receive a new visibility event
     */
    protected boolean visibilityNotified;

    protected boolean surfaceAvailable;

    /**
     * AdContent currently attached to this container.
     */
    private AdContent adContent;

    protected Integer adContentId;

    private boolean paused;



    protected AdContainer(@NonNull Context context, @NonNull AdContainerListener listener, @NonNull MelsadexConfiguration configuration) {
        paused = false;
        this.context = context;
        this.listener = listener;
        this.configuration = configuration;
    }

    /**
     * True when the requested surface state differs from the last one pushed to the content.
     */
    private boolean hasSurfaceChanged(boolean isAvailable) {
        return ! (surfaceAvailable == isAvailable);
    }

    /**
     * Get the ad content
     * @return AdContent instance current
     */
    @Nullable
    public AdContent getAdContent() {
        return adContent;
    }

    /**
     * Set the ad content
     * @param adContent {@link AdContent} instance.
     */
    public void setAdContent(@NonNull AdContent adContent) {
        // The content is registered first so that the id handed to it and the one kept in
        // adContentId match; removeAdContent drops it from the registry by this id.
        adContentId = AdContentRegistry.getInstance().register(adContent);
        adContent.setAdContentId(adContentId);
        this.adContent = adContent;
        // A new content starts as having no surface, so the next updateVisibility(true) counts as
        // a change and is passed on.
        surfaceAvailable = false;
        // A content set while paused gets the same call pause() makes, so it starts out paused
        // too.
        if (paused) {
            this.adContent.pauseAd();
        }
    }

    /**
     * Pushes the state only when it changed or force is set, and records it only when a content
     * exists to receive it.
     */
    protected void updateVisibility (boolean isAvailable, boolean force) {
        if ( (hasSurfaceChanged(isAvailable) || force) && getAdContent() != null) {
            getAdContent().onPlayerStateChanged(isAvailable);
            surfaceAvailable = isAvailable;
        }
    }

    public void removeAdContent() {
        if (adContentId != null) {
            Logger.debug("AdContainer", "registry removeAdContent #" + Integer.toString(adContentId));
            AdContentRegistry.getInstance().remove(adContentId);
        } else {
            Logger.debug("AdContainer", "registry removeAdContent null mAdContentId. mAdContent:" + adContent);
        }
        adContent = null;
    }

    public Integer getAdContentId() {
        return adContentId;
    }

    /**
     * After this, listener, configuration and context are null, so methods that use them must not
     * be called.
     */
    public void releaseResources() {
        context = null;
        windowManager = null;
        display = null;
        configuration = null;
        listener = null;
    }

    public void pause() {
        paused = true;
        if (getAdContent()!= null) {
            adContent.pauseAd();
        }
    }

    public void resume() {
        paused = false;
        if (getAdContent()!= null) {
            // Forced because pause() leaves surfaceAvailable unchanged, so an unforced call with
            // the same value would be skipped and the content would not hear the current state
            // again.
            updateVisibility(surfaceAvailable, true);
        }
    }

    public abstract void setViewListener();

    /** The ad could not be loaded: the container is emptied for the next one. */
    public void notifyLoadFailed() {
        resetAdContainer();
    }

    /** Whether the ad may play now: pushed to the content as its surface state. */
    public void setActive(boolean active) {
        updateVisibility(active, false);
    }

}
